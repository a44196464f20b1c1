package im.dlg.sdk.core

import im.dlg.core.entity.Message
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Whether the chat list is picking a chat for something shared into the app (isSharing) or for
 * messages being forwarded (isForwarding, the messages in forwarded); a picked chat takes them.
 */
object SharingState {

    @JvmField
    val isSharing = AtomicBoolean(false)

    @JvmField
    val isForwarding = AtomicBoolean(false)

    @Volatile
    @JvmStatic
    var forwarded: List<Message> = emptyList()

    @JvmStatic
    fun startForwarding(messages: List<Message>) {
        forwarded = messages
        isForwarding.set(true)
    }

    /** The messages to forward, once: forwarding ends here. */
    @JvmStatic
    fun takeForwarded(): List<Message> {
        val messages = forwarded
        forwarded = emptyList()
        isForwarding.set(false)
        return messages
    }
}
