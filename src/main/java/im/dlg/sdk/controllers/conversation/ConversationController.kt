package im.dlg.sdk.controllers.conversation

import im.dlg.core.entity.Message
import im.dlg.core.entity.Peer

/**
 * The conversation a ConversationAdapter shows: its peer, and the decorator that makes the text a
 * row shows for a message (null: the row tells the content itself).
 */
class ConversationController(private val peer: Peer, @JvmField val messageDecorator: MessageDecorator) {

    fun getPeer(): Peer = peer

    interface MessageDecorator {
        fun decorate(message: Message): CharSequence?
    }
}
