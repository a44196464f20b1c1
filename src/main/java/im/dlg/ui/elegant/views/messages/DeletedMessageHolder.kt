/*
 * Shows a deleted message as italic placeholder text in the style's primary text colour. Clicks
 * and long clicks are ignored unless MessageTextHelper reports the current message as stuck. When
 * it is stuck, the base handlers run.
 */
package im.dlg.ui.elegant.views.messages

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import im.dlg.core.entity.Message
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.util.MessageTextHelper
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.ui.elegant.views.MessagesAdapter
import im.dlg.ui.elegant.views.fragments.PendingActionHandler

class DeletedMessageHolder(
    adapter: MessagesAdapter,
    parent: ViewGroup,
    destroyListener: PendingActionHandler
) : TextMessageHolder(adapter, parent, destroyListener) {

    init {
        itemView.isClickable = false
        itemView.isFocusable = false

        // Colour and italic style are set once at creation, because every bind shows the same
        // placeholder string.
        val style = DialogSDK.get().style
        textView.setTextColor(style.getTextPrimaryColor())
        textView.setTypeface(textView.typeface, Typeface.ITALIC)
    }

    override fun onClick(v: View) {
        if (MessageTextHelper.isStuck(currentMessage)) {
            super.onClick(v)
        }
    }

    override fun onLongClick(view: View?): Boolean {
        // Returning false leaves a long click on a message that is not stuck unconsumed.
        return if (MessageTextHelper.isStuck(currentMessage)) {
            super.onLongClick(view)
        } else {
            false
        }
    }

    override fun bind(message: Message, position: Int, isSelected: Boolean, preprocessedData: PreprocessedData?) {
        val text = context.resources.getString(R.string.message_deleted_content)
        showText(text, true)
        // Status is still bound, so the row keeps its status display next to the placeholder.
        bindStatus(message)
    }
}
