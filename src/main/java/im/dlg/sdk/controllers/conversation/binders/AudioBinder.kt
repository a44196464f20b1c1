/*
 * The row of a voice or audio message shows only the fixed message_voice string, never anything
 * from the content.
 */
package im.dlg.sdk.controllers.conversation.binders

import android.view.View
import im.dlg.core.entity.Message
import im.dlg.sdk.R
import im.dlg.sdk.controllers.conversation.ConversationAdapter

class AudioBinder(adapter: ConversationAdapter, itemView: View) : MessageBinder(adapter, itemView) {

    override fun content(message: Message): CharSequence = itemView.context.getString(R.string.message_voice)
}
