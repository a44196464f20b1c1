/*
 * Renders a call-history message as a plain, non-interactive text row. bind works out the call
 * direction from the sender and builds a CallHistoryItem from the content, two colours and the
 * date. It then puts that item's status text with time into the inherited text view.
 */
package im.dlg.ui.elegant.views.messages

import android.view.View
import android.view.ViewGroup
import im.dlg.core.entity.Message
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.controllers.calls.CallHistoryItem
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.util.getColorCompat
import im.dlg.sdk.util.getDrawableCompat
import im.dlg.ui.elegant.R
import im.dlg.ui.elegant.views.MessagesAdapter
import im.dlg.ui.elegant.views.fragments.PendingActionHandler

class CallMessageHolder(
    adapter: MessagesAdapter,
    parent: ViewGroup,
    destroyListener: PendingActionHandler
) : TextMessageHolder(adapter, parent, destroyListener) {

    /**
     * Clicks and focus are turned off once at creation, so the row does not react to taps.
     */
    init {
        itemView.isClickable = false
        itemView.isFocusable = false
    }

    override fun bind(message: Message, position: Int, isSelected: Boolean, preprocessedData: PreprocessedData?) {
        val content = message.content
        // Any message whose sender is not the current user counts as incoming.
        val isIncoming = message.senderId != Messengers.currentUserId()
        val callEndColor = context.getColorCompat(R.color.call_end)
        val darkText = context.getColorCompat(R.color.text_primary_inv)

        val callHistoryItem = CallHistoryItem(context, callEndColor, darkText, content, isIncoming, message.date)
        val icRes = if (isIncoming) {
            context.getDrawableCompat(R.drawable.ic_income_call_black)
        } else {
            context.getDrawableCompat(R.drawable.ic_outgoing_call_black)
        }


        textView.text = callHistoryItem.statusTextWithTime
        // The status text already carries the time, so the separate time and state views are
        // hidden to avoid showing it twice.
        time.visibility = View.GONE
        state.visibility = View.GONE
    }
}
