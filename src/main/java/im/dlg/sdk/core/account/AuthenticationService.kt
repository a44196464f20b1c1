/*
 * Hosts AccountAuthenticator as a bound service. onCreate builds one authenticator for this
 * service, and onBind hands the system that authenticator's binder. Each log call runs only when
 * AccountAuthenticator.isLoggingEnabled() is true.
 */
package im.dlg.sdk.core.account

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

class AuthenticationService : Service() {

    private var accountAuthenticator: AccountAuthenticator? = null

    override fun onCreate() {
        if (AccountAuthenticator.isLoggingEnabled()) {
            Log.v(AccountAuthenticator.getTag(), "AuthenticationService started.")
        }

        accountAuthenticator = AccountAuthenticator(this)
    }

    override fun onDestroy() {
        if (AccountAuthenticator.isLoggingEnabled()) {
            Log.v(AccountAuthenticator.getTag(), "AuthenticationService stopped.")
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        if (AccountAuthenticator.isLoggingEnabled()) {
            Log.v(AccountAuthenticator.getTag(), "getBinder()...  returning the AccountAuthenticator binder for intent $intent")
        }

        // Android runs onCreate before onBind, so the authenticator is already set at this point.
        return accountAuthenticator!!.iBinder
    }
}
