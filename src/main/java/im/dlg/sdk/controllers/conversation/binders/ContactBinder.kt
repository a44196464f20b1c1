/*
 * The row of a shared contact card shows only the ContactContent's name, not its phones or
 * e-mails.
 */
package im.dlg.sdk.controllers.conversation.binders

import android.view.View
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.ContactContent
import im.dlg.sdk.controllers.conversation.ConversationAdapter

class ContactBinder(adapter: ConversationAdapter, itemView: View) : MessageBinder(adapter, itemView) {

    override fun content(message: Message): CharSequence = (message.content as ContactContent).name
}
