package im.dlg.sdk.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.RemoteInput
import im.dlg.core.Messenger
import im.dlg.core.entity.Peer
import im.dlg.sdk.R

/**
 * The notification of a message that arrives from someone else while its chat is not on screen:
 * the chat's title and last text, with the actions ReplyIntentService answers (a reply typed in
 * the notification, mark read). One notification per chat.
 */
object MessageNotifications {

    private const val CHANNEL_ID = "messages"

    /** The chat on screen (set by the chat while it is resumed); its messages are not notified. */
    @Volatile
    @JvmStatic
    var openChat: Peer? = null

    /** From now on each message the messenger receives is notified as above, unless its chat is muted. */
    @JvmStatic
    fun install(context: Context, messenger: Messenger) {
        val app = context.applicationContext
        val messages = messenger.modules.messagesModule
        messages.addListener { peer, message ->
            if (message.senderId != messenger.userId && peer != openChat && messenger.isNotificationsEnabled(peer)) {
                val dialog = messages.dialogs.getValue(peer.uniqueId)
                show(app, peer, dialog?.dialogTitle ?: "", dialog?.text ?: "")
            }
        }
    }

    fun show(context: Context, peer: Peer, title: String, text: String) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, context.getString(R.string.new_message),
                    NotificationManager.IMPORTANCE_HIGH))
        }
        val replyInput = RemoteInput.Builder("notify_reply").setLabel(context.getString(R.string.conversation_reply)).build()
        val reply = NotificationCompat.Action.Builder(0, context.getString(R.string.conversation_reply),
                service(context, peer, ReplyIntentService.REPLY, true)).addRemoteInput(replyInput).build()
        val read = NotificationCompat.Action.Builder(0, context.getString(R.string.message_status_read),
                service(context, peer, ReplyIntentService.MARK_READ, false)).build()
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.applicationInfo.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .addAction(reply)
                .addAction(read)
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE))
        }
        manager.notify(peer.uniqueId.toInt(), builder.build())
    }

    // the reply's intent stays mutable, for the system puts the typed text in it
    private fun service(context: Context, peer: Peer, action: String, mutable: Boolean): PendingIntent {
        val intent = Intent(context, ReplyIntentService::class.java).setAction(action).putExtra("peerId", peer.uniqueId)
        val mutability = if (!mutable) PendingIntent.FLAG_IMMUTABLE else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        return PendingIntent.getService(context, peer.uniqueId.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or mutability)
    }
}
