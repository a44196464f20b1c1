/*
 * Shows one call-history row: who the call was with, its status text, colour and icon, and a check
 * mark that follows the item's live selection state. Each bind first unregisters the selection
 * observer from the view model held before, then registers it on the new one, and then fills in
 * the title and call details. The title is the call's display name, or else the name of its SIP,
 * private or group peer, whose avatar is shown.
 */
package im.dlg.ui.elegant.views.fragments.calls

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.facebook.drawee.backends.pipeline.Fresco
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.base.holders.BaseItemView
import im.dlg.sdk.controllers.callList.CallItemViewModel
import im.dlg.sdk.controllers.calls.CallHistoryItem as CallItemFormatter
import im.dlg.sdk.core.calls.CallHistoryItem
import im.dlg.sdk.core.calls.CallPeerKind
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.DraweeTextView
import im.dlg.sdk.view.adapters.ItemListener
import im.dlg.ui.elegant.R

class CallItemView(private val lifecycleOwner: LifecycleOwner, context: Context, fl: FrameLayout, onClickListener: ItemListener<CallItemViewModel>, showSelection: Boolean) : BaseItemView<CallItemViewModel>(context, fl, onClickListener) {

    /**
     * Null emissions from the live data are ignored, so only true or false changes the row.
     */
    private var observer = Observer<Boolean> {
        if (null != it) {
            updateSelection(it)
        }
    }
    /**
     * The icon is added once, at the bottom end of the container, and stays hidden until the row
     * is selected.
     */
    private val checkIcon: ImageView = ImageView(context)

    init {
        checkIcon.setImageResource(R.drawable.ic_check_circle_white_18dp)
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.BOTTOM or Gravity.END
        container.addView(checkIcon, lp)
        checkIcon.visibility = View.GONE

        // When showSelection is set, the theme's selectableItemBackground is applied so the row
        // shows touch feedback.
        if (showSelection) {
            val outValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            itemView.setBackgroundResource(outValue.resourceId)
        }
    }

    /**
     * The check is false when no view model or item is held, because the null-safe chain compares
     * null with the user id. The int user id is widened to Long to match peerId.
     */
    private fun isSelfCall(): Boolean {
        return viewModel?.item?.initiator?.peerId == Messengers.myUid().toLong()
    }

    override fun setSelectedState(callViewModel: CallItemViewModel, hideDivider: Boolean) {
        // The observer is detached before the super call, so a recycled row stops reacting to the
        // previous item's selection. It is then attached to the new item, scoped to
        // lifecycleOwner.
        viewModel?.selectedLive?.removeObserver(observer)
        super.setSelectedState(callViewModel, hideDivider)
        callViewModel.selectedLive.observe(lifecycleOwner, observer)
        bindTitle()
        bindCall(callViewModel.item)
    }

    private fun bindTitle() {
        val call = viewModel?.item ?: return

        var name: String? = null
        // The title is the call's display name, or else the peer's name; the avatar is the peer's.
        // If no branch below matches and there is no display name, the title is cleared.
        run {
            // The recipient is checked before the initiator, so a SIP recipient wins when both
            // sides are SIP.
            val sip = if (call.recipient.type == CallPeerKind.SIP) call.recipient else if (call.initiator.type == CallPeerKind.SIP) call.initiator else null
            if (sip != null) {
                name = context.getString(R.string.call_sip_name, sip.stringId)
                avatarView.setPlaceholder("#")
            } else if (call.recipient.type == CallPeerKind.PRIVATE) {
                // For a private call, the row shows the other party: the recipient if the current
                // user started the call, otherwise the initiator.
                val uid = if (isSelfCall()) call.recipient.peerId else call.initiator.peerId
                val userVM = Messengers.getUsers().get(uid)
                name = userVM.name.value
                avatarView.bind(userVM)
            } else if (call.recipient.type == CallPeerKind.GROUP) {
                val groupVM = Messengers.getGroups().get(call.recipient.peerId)
                name = groupVM.name.value
                avatarView.bind(groupVM)
            }

            title.text = call.displayName ?: name
        }
    }

    private fun bindCall(call: CallHistoryItem) {
        val config = DialogSDK.get().style
        val answeredColor = config.answeredColor
        val missedColor = config.missedColor

        // The last argument is true when someone else started the call, which lets the formatter
        // treat the call as incoming.
        val callItem = CallItemFormatter(context, missedColor, answeredColor, call, !isSelfCall())
        val iconSize = context.resources.getDimensionPixelSize(R.dimen.call_chat_update_icon_size)

        text.text = callItem.statusTextWithReadableTime
        // The formatter's image is drawn as a square left compound drawable, iconSize pixels on
        // each side.
        text.bindCompoundController(DraweeTextView.Position.LEFT, Rect(0, 0, iconSize, iconSize),
                Fresco.newDraweeControllerBuilder().setImageRequest(callItem.buildImageRequest()).build()).applyCompoundDrawables()
        text.setTextColor(callItem.displayColor)

        // The time view is always hidden, because the status text already carries a readable time.
        time.visibility = View.GONE
    }

    /**
     * Both the row's selected state and the check icon are driven from the same value, so they
     * cannot disagree.
     */
    private fun updateSelection(selected: Boolean) {
        itemView.isSelected = selected
        checkIcon.visibility = if (selected) View.VISIBLE else View.GONE
    }
}
