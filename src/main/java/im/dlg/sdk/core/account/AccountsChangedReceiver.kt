/*
 * Reacts to a broadcast by asking ContactSync to sync all contacts when the messenger exists and
 * is logged in. When Messengers.messenger() is still null, it instead sets an alarm that sends
 * DELAYED_SYNC_ACTION five minutes later. A logged-out user triggers nothing.
 */
package im.dlg.sdk.core.account

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import im.dlg.runtime.Logger2
import im.dlg.sdk.core.contact.ContactSync
import im.dlg.sdk.util.Messengers

class AccountsChangedReceiver : BroadcastReceiver() {

    companion object {
        private val DELAYED_SYNC_ACTION = "im.dlg.LOGIN_ACCOUNTS_CHANGE_DELAYED"
        /**
         * 1000 * 60 * 5 = 300,000 ms, which is five minutes.
         */
        private val DELAY_MILLIS: Long = 1000 * 60 * 5

        fun getDelayMillis(): Long = DELAY_MILLIS

        fun scheduleDelayedSync(context: Context, delayMillis: Long) {
            val intent = Intent(DELAYED_SYNC_ACTION)
            // Request code 0 and flags 0 yield the same PendingIntent on every call, so
            // AlarmManager.set replaces any alarm still pending rather than adding another.
            val pendingIntent = PendingIntent.getBroadcast(
                    context, 0,
                    intent, 0)

            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC uses wall-clock time and does not wake the device; the broadcast is sent at the
            // first wake after that time.
            manager.set(AlarmManager.RTC, System.currentTimeMillis() + delayMillis, pendingIntent)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if(ContactSync.isDebug()) Logger2.debug(ContactSync.getTag(), "AccountsChangedReceiver: onReceive")

        val m = Messengers.messenger()
        if (m != null) {
            if (m.isLoggedIn()) {
                ContactSync.requestSyncAll(context)

                if(ContactSync.isDebug()) Logger2.debug(ContactSync.getTag(), "AccountsChangedReceiver: requestSync")
            }
        } else {
            // Messenger is not available yet, so retry after a delay
            AccountsChangedReceiver.scheduleDelayedSync(context, DELAY_MILLIS)
        }
    }
}
