/*
 * The row of a call service message shows the ServiceContent's text; content of any other type
 * makes the cast throw.
 */
package im.dlg.sdk.controllers.conversation.binders

import android.view.View
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.ServiceContent
import im.dlg.sdk.controllers.conversation.ConversationAdapter

class CallServiceBinder(adapter: ConversationAdapter, itemView: View) : MessageBinder(adapter, itemView) {

    override fun content(message: Message): CharSequence = (message.content as ServiceContent).text
}
