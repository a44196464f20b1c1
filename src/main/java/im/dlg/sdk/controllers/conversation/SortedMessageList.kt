package im.dlg.sdk.controllers.conversation

import android.support.v7.util.SortedList
import im.dlg.core.entity.Message

/** The conversation's messages in the callback's order. */
class SortedMessageList(klass: Class<Message>, callback: SortedList.Callback<Message>) : SortedList<Message>(klass, callback) {

    /** Removes the messages whose rid is one of rids. */
    fun removeByIds(rids: LongArray) {
        beginBatchedUpdates()
        for (i in size() - 1 downTo 0) {
            if (rids.contains(get(i).rid)) {
                removeItemAt(i)
            }
        }
        endBatchedUpdates()
    }
}
