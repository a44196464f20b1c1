/*
 * Receives Firebase Cloud Messaging callbacks. Each incoming data payload and each new token is
 * logged, then passed to a WorkManager worker: one worker handles push data and the other
 * registers the token.
 */
package im.dlg.sdk.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import im.dlg.runtime.Logger2
import im.dlg.sdk.push.workers.FcmPushMessageWorker
import im.dlg.sdk.push.workers.FcmPushTokenRegWorker

class FcmPushService : FirebaseMessagingService() {

    /**
     * The message is logged, then handed to WorkManager instead of being handled
     * on this callback.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        // formatData writes entries as key="value" joined by ", ". For example, {a=1, b=2} logs as
        // a="1", b="2".
        Logger2.debug("FCMmanager", "received: ${formatData(message?.data)}")
        FcmPushMessageWorker.enqueue(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Logger2.debug("FCMmanager", "Refreshed token: $token")
        // Registration is left to the token worker, whose unique work replaces any registration
        // still pending.
        FcmPushTokenRegWorker.enqueueToken(token)
    }

    /**
     * A null or empty map gives an empty string; the separator is added only when another entry
     * follows.
     */
    private fun <K, V> formatData(data: Map<K, V>?): String {
        val sb = StringBuilder()
        val iterator = data?.entries?.iterator()
        if (iterator != null) {
            while (iterator.hasNext()) {
                val (key, value) = iterator.next()
                sb.append(key)
                sb.append("=")
                sb.append('"')
                sb.append(value)
                sb.append('"')
                if (iterator.hasNext()) {
                    sb.append(',').append(' ')
                }
            }
        }
        return sb.toString()
    }
}
