/*
 * Posts and removes an ongoing, high-priority notification for the current call, keyed by an id
 * computed from the presenter's call id. showNotification creates the channel on Android O and
 * later. It then builds a notification whose tap reopens the call screen through the presenter's
 * intent. cancelNotification removes it using the same id formula, so the two must stay in step.
 */
package im.dlg.sdk.controllers.calls

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import im.dlg.sdk.R

@SuppressLint("NewApi")
class CallNotificationHelper(private val context: Context,
                             private val callPresenter: CallPresenter) {
    fun showNotification() {

        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O; recreating an existing channel with the same values
        // does nothing, so calling this on every show is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(
                    NotificationChannel("dialog_call_notification_channel", "Dialog", NotificationManager.IMPORTANCE_HIGH))
        }

        val b = NotificationCompat.Builder(context, "dialog_call_notification_channel")
        b.setOngoing(true)
        b.setSmallIcon(R.drawable.ic_app_notify)
        b.priority = NotificationCompat.PRIORITY_MAX
        b.setCategory(NotificationCompat.CATEGORY_MESSAGE)
        b.setContentText(context.getString(R.string.call_notification))

        val intent = callPresenter.buildIntent(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Request code 0 with FLAG_UPDATE_CURRENT makes a repeat show update the extras of the
        // existing pending intent instead of adding another.
        b.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
        val n = b.build()
        n.flags = n.flags or Notification.FLAG_ONGOING_EVENT
        // The notification id is derived from the call id
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .notify(0x8000 or callPresenter.callId.hashCode(), n)
    }

    /**
     * Uses the same id as showNotification; changing either formula alone leaves the shown
     * notification impossible to cancel here.
     */
    fun cancelNotification() {

        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(
                0x8000 or callPresenter.callId.hashCode())
    }

    companion object
}
