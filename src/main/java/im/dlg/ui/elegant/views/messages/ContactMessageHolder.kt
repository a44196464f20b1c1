/*
 * Shows a contact card inside a message bubble. One ContactView per holder is added once to the
 * inherited content container and refilled on each bind. A click on the message asks that view to
 * show its contact actions.
 */
package im.dlg.ui.elegant.views.messages

import android.view.ViewGroup
import android.widget.LinearLayout
import im.dlg.core.entity.Message
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.view.ContactView
import im.dlg.ui.elegant.views.MessagesAdapter
import im.dlg.ui.elegant.views.fragments.PendingActionHandler

class ContactMessageHolder(
    adapter: MessagesAdapter,
    parent: ViewGroup,
    destroyListener: PendingActionHandler
) : BaseMessageHolder(adapter, parent, destroyListener) {

    private val contactView = ContactView(context)

    init {
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The top margin is a raw value of 4 pixels and is not scaled by screen density.
        layoutParams.topMargin = 4
        containerContent.addView(contactView, layoutParams)
    }

    override fun bind(message: Message, position: Int, isSelected: Boolean, preprocessedData: PreprocessedData?) {
        // The same view is reused across binds, so each bind overwrites whatever contact was shown
        // before.
        contactView.setContactContent(message)

        super.bind(message, position, isSelected, preprocessedData)

    }

    override fun onMessageClick(currentMessage: Message) {
        contactView.showContactActions(currentMessage)
    }

}
