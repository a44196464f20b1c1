/*
 * bindData passes the preprocessed spannable to MessageBinder.bind as the decorated text, so it
 * takes the place of the raw text. The neighbour messages go in as null, and itemRepeatable is not
 * used. content supplies the plain TextContent text when no decorated text arrives.
 */
package im.dlg.sdk.controllers.conversation.holders

import android.view.View
import android.widget.TextView
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.TextContent
import im.dlg.sdk.R
import im.dlg.sdk.controllers.conversation.ConversationAdapter
import im.dlg.sdk.controllers.conversation.binders.MessageBinder
import im.dlg.sdk.controllers.spannable.PreprocessedData

/**
 * A row of a text message: its R.id.text view shows the message's preprocessed text.
 */
open class TextHolder(adapter: ConversationAdapter, itemView: View) : MessageBinder(adapter, itemView) {

    /**
     * Non-null, so inflating this holder from a layout without R.id.text fails at construction.
     */
    val text: TextView = itemView.findViewById(R.id.text)

    open fun bindData(message: Message, lastReadId: Long, lastReceivedId: Long, itemRepeatable: Boolean, data: PreprocessedData) {
        bind(message, null, null, lastReadId, lastReceivedId, data.spannable)
    }

    override fun content(message: Message): CharSequence = (message.content as TextContent).text
}
