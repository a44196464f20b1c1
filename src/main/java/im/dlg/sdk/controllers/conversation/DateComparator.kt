/*
 * Orders messages by ascending date as a Comparator, returning -1, 0 or 1 from comparing each
 * message's date property.
 */
package im.dlg.sdk.controllers.conversation

import im.dlg.core.entity.Message

object DateComparator : Comparator<Message> {
    override fun compare(o1: Message, o2: Message): Int = o1.compareByDate(o2)

    private fun Message.compareByDate(o2: Message): Int {
        val lhs = date
        val rhs = o2.date
        return when {
            lhs < rhs -> -1
            lhs == rhs -> 0
            else -> 1
        }
    }
}
