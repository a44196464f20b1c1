/*
 * Connects the app to Android's account system for the one account type read from
 * R.string.constant_account_type. When the system asks to add an account, addAccount hands back an
 * intent for a sign-in screen, and that intent carries the system's response object. After
 * sign-in, the companion addAccount registers the current user's account and answers that
 * response. getAccount builds the account from the signed-in user's name, so it needs a signed-in
 * messenger. The other authenticator callbacks return fixed results: no token, no features, null,
 * or an exception.
 */
package im.dlg.sdk.core.account

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.controllers.auth.AuthActivity
import im.dlg.sdk.util.Messengers

class AccountAuthenticator(private val mContext: Context) : AbstractAccountAuthenticator(mContext) {
    companion object {
        const val readOnlyAccessType = "im.dlg.sdk.core.contacts.read_only"
        const val fullAccessType = "im.dlg.sdk.core.contacts.full_access"

        /**
         * Logging is fixed off. AuthenticationService reads this flag and the tag through
         * isLoggingEnabled and getTag before each of its log calls.
         */
        private val loggingEnabled = false
        private val logTag = "a"

        /**
         * Builds the account of the current user.
         *
         * @param context context
         * @return Account
         */
        @JvmStatic
        fun getAccount(context: Context): Account {
            // Looks up the signed-in user by Messengers.myUid(), and that user's name becomes the
            // account name paired with the configured type.
            val uid = Messengers.messenger().getUser(Messengers.myUid())
            val accountName = uid.getName().get()
            val accountType = context.getString(R.string.constant_account_type)
            return Account(accountName, accountType)
        }

        /**
         * Adds the signed-in user's account to the system; a sign-in that the system's settings
         * asked for (response) is answered with it.
         */
        @JvmStatic
        fun addAccount(context: Context, response: AccountAuthenticatorResponse?) {
            val account = getAccount(context)
            // Registers the account with no password and no user data; the response below is
            // answered whatever addAccountExplicitly returns.
            AccountManager.get(context).addAccountExplicitly(account, null, null)
            // A null response means no system sign-in flow is waiting, so only the account is
            // added.
            response?.onResult(Bundle().apply {
                putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
                putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
            })
        }

        fun isLoggingEnabled(): Boolean {
            return loggingEnabled
        }

        fun getTag(): String {
            return logTag
        }
    }

    /**
     * {@inheritDoc}
     */
    override fun addAccount(
            response: AccountAuthenticatorResponse,
            accountType: String,
            authTokenType: String?,
            requiredFeatures: Array<String>?,
            options: Bundle?): Bundle {

        // A start intent from the SDK delegate takes precedence, and AuthActivity is used only
        // when the delegate returns null. The response travels in the intent so the launched
        // screen can later pass it to the companion addAccount.
        val intent = DialogSDK.get().delegate.getStartIntent(mContext) ?: Intent(mContext, AuthActivity::class.java)
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        val bundle = Bundle()
        // Returning KEY_INTENT tells AccountManager to start this intent rather than treating the
        // request as finished now.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent)
        return bundle
    }

    /**
     * {@inheritDoc}
     */
    override fun confirmCredentials(
            response: AccountAuthenticatorResponse,
            account: Account,
            options: Bundle): Bundle? {
        return null
    }

    /**
     * {@inheritDoc}
     */
    override fun editProperties(
            response: AccountAuthenticatorResponse,
            accountType: String): Bundle {
        //Not supported
        throw UnsupportedOperationException()
    }

    /**
     * {@inheritDoc}
     */
    override fun getAuthToken(
            response: AccountAuthenticatorResponse,
            account: Account,
            authTokenType: String,
            loginOptions: Bundle): Bundle {

        // Answers with the account name and the configured type only; no KEY_AUTHTOKEN is put in
        // the bundle.
        val result = Bundle()
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, mContext.getString(R.string.constant_account_type))
        return result
    }

    /**
     * {@inheritDoc}
     */
    override fun updateCredentials(
            response: AccountAuthenticatorResponse,
            account: Account,
            authTokenType: String,
            loginOptions: Bundle): Bundle? {
        return null
    }

    /**
     * {@inheritDoc}
     */
    override fun getAuthTokenLabel(authTokenType: String): String? {
        return null
    }

    /**
     * {@inheritDoc}
     */
    override fun hasFeatures(
            response: AccountAuthenticatorResponse,
            account: Account,
            features: Array<String>): Bundle {
        val result = Bundle()
        // Every feature query is answered false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)
        return result
    }
}
