/*
 * Shows a service message as secondary-colored text with the timestamp hidden, on a row that is
 * neither clickable nor focusable.
 */
package im.dlg.ui.elegant.views.messages

import android.view.View
import android.view.ViewGroup
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.ServiceContent2
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.util.Messengers
import im.dlg.ui.elegant.views.MessagesAdapter
import im.dlg.ui.elegant.views.fragments.PendingActionHandler

internal class ServiceMessageHolder(
    adapter: MessagesAdapter,
    parent: ViewGroup,
    destroyListener: PendingActionHandler
) : TextMessageHolder(adapter, parent, destroyListener) {

    init {
        itemView.isClickable = false
        itemView.isFocusable = false
    }

    /**
     * Does not call super.bind, so the base and text binding, including preprocessed text
     * handling, is skipped entirely.
     */
    override fun bind(message: Message, position: Int, isSelected: Boolean, preprocessedData: PreprocessedData?) {
        textView.setTextColor(style.textSecondaryColor)
        textView.text = (message.content as ServiceContent2)
            .text
        time.visibility = View.GONE
    }
}
