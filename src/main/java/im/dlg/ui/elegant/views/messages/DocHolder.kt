/*
 * Puts a DocView in the message container and hands it each bound message. A click opens the
 * document through the view, and reset cancels its transfers after the base reset.
 */
package im.dlg.ui.elegant.views.messages

import android.app.Activity
import android.view.ViewGroup
import android.widget.LinearLayout
import im.dlg.core.entity.Message
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.view.DocView
import im.dlg.ui.elegant.views.MessagesAdapter
import im.dlg.ui.elegant.views.fragments.PendingActionHandler

/**
 * A document message: the file's icon, name, size and transfer state; a click opens the file
 * (downloading it first) or retries its upload.
 */
class DocHolder(
    adapter: MessagesAdapter,
    parent: ViewGroup,
    destroyListener: PendingActionHandler
) : BaseMessageHolder(adapter, parent, destroyListener) {

    private val docView = DocView(context)

    init {
        containerContent.addView(docView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun bind(message: Message, position: Int, isSelected: Boolean, preprocessedData: PreprocessedData?) {
        // currentMessage is read before super.bind, so the second argument is true only when the
        // holder now shows a message with a different rid.
        docView.bindMessage(message, currentMessage?.rid != message.rid)
        super.bind(message, position, isSelected, preprocessedData)
    }

    override fun onMessageClick(currentMessage: Message) {
        // The holder's context must be an Activity, or this cast throws.
        docView.openDocument(context as Activity, currentMessage)
    }

    override fun reset() {
        super.reset()
        docView.cancelTransfers()
    }
}
