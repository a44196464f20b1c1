/*
 * The row of a photo or video message shows message_video when the content is a VideoContent and
 * message_photo for any other content.
 */
package im.dlg.sdk.controllers.conversation.binders

import android.view.View
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.VideoContent
import im.dlg.sdk.R
import im.dlg.sdk.controllers.conversation.ConversationAdapter

class PhotoBinder(adapter: ConversationAdapter, itemView: View) : MessageBinder(adapter, itemView) {

    override fun content(message: Message): CharSequence = itemView.context.getString(if (message.content is VideoContent) R.string.message_video else R.string.message_photo)
}
