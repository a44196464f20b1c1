/*
 * Shows a fixed bold "unsupported" string from the sdk resources for message types that have no
 * holder, on a row that is neither clickable nor focusable.
 */
package im.dlg.ui.elegant.views.messages

import android.view.ViewGroup
import im.dlg.core.entity.Message
import im.dlg.sdk.R
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.ui.elegant.views.MessagesAdapter
import im.dlg.ui.elegant.views.fragments.PendingActionHandler

internal class UnsupportedMessageHolder(
    adapter: MessagesAdapter,
    parent: ViewGroup,
    destroyListener: PendingActionHandler
) : TextMessageHolder(adapter, parent, destroyListener) {

    init {
        itemView.isClickable = false
        itemView.isFocusable = false
    }

    /**
     * Skips super.bind, so the message's own content and the base binding are never applied.
     */
    override fun bind(message: Message, position: Int, isSelected: Boolean, preprocessedData: PreprocessedData?) {
        showText(context.resources.getString(R.string.chat_unsupported), true)
    }
}
