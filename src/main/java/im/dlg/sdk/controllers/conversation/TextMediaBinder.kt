package im.dlg.sdk.controllers.conversation

import android.view.View
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.TextContent
import im.dlg.sdk.R
import im.dlg.sdk.controllers.conversation.binders.MessageBinder

/** Row of a text message that carries media items: the text, then how many items are attached. */
class TextMediaBinder(adapter: ConversationAdapter, itemView: View) : MessageBinder(adapter, itemView) {

    override fun content(message: Message): CharSequence {
        val content = message.content as TextContent
        val count = content.mediaItems?.size ?: 0
        return itemView.context.resources.getQuantityString(R.plurals.message_media_items, count, content.text, count)
    }
}
