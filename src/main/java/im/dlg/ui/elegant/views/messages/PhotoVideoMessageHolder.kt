/*
 * Shows photo and video messages through a single PhotoVideoView added once in init. Each bind
 * passes the view a flag that is true when the message's rid differs from the holder's current
 * message. Row clicks are ignored.
 */
package im.dlg.ui.elegant.views.messages

import android.view.ViewGroup
import im.dlg.core.entity.Message
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.view.PhotoVideoView
import im.dlg.ui.elegant.views.MessagesAdapter
import im.dlg.ui.elegant.views.fragments.PendingActionHandler

internal class PhotoVideoMessageHolder(
    adapter: MessagesAdapter,
    parent: ViewGroup,
    destroyListener: PendingActionHandler
) : BaseMessageHolder(adapter, parent, destroyListener) {

    private val photoVideoView: PhotoVideoView = PhotoVideoView(context)

    init {
        containerContent.addView(photoVideoView)
    }

    override fun bind(message: Message, position: Int, isSelected: Boolean, preprocessedData: PreprocessedData?) {
        // The flag is computed before super.bind runs and compares against currentMessage; a
        // holder without a current message yields true.
        photoVideoView.bind(message, currentMessage?.rid != message.rid)
        super.bind(message, position, isSelected, preprocessedData)
    }


    override fun reset() {
        super.reset()
        photoVideoView.reset()
    }

    /**
     * Clicks on the row do nothing for this message type.
     */
    override fun onMessageClick(currentMessage: Message) = Unit
}
