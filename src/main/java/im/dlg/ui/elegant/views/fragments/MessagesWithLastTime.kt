/*
 * Pairs each incoming message list with the fixed lastMessage's date and the constant 187,
 * returning all three as a Triple.
 */
package im.dlg.ui.elegant.views.fragments

import im.dlg.core.entity.Message
import io.reactivex.functions.Function

private class MessagesWithLastTime(private val lastMessage: Message) : Function<List<Message>, Triple<List<Message>, Long, Int>> {

    override fun apply(value: List<Message>): Triple<List<Message>, Long, Int> {
        return Triple(value, lastMessage.date, 187)
    }
}
