/*
 * The row of a plain text message shows the TextContent's text whenever bind gets no decorated
 * text.
 */
package im.dlg.sdk.controllers.conversation.binders

import android.view.View
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.TextContent
import im.dlg.sdk.controllers.conversation.ConversationAdapter

class TextBinder(adapter: ConversationAdapter, itemView: View) : MessageBinder(adapter, itemView) {

    override fun content(message: Message): CharSequence = (message.content as TextContent).text
}
