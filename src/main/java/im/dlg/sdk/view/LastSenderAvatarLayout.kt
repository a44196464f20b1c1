/*
 * Layers two avatars in a frame: a main dialog avatar, added at construction, and optionally a
 * smaller last-sender avatar placed on top of it with an offset. bindItem passes the dialog to the
 * main view. updateStatusAvatar looks up the dialog's sender and, if that sender has an avatar,
 * adds the overlay view and sets a circular clip mask on the main view.
 */
package im.dlg.sdk.view

import android.content.Context
import android.graphics.Path
import android.widget.FrameLayout

import im.dlg.core.entity.Dialog as Dialog2
import im.dlg.core.entity.Avatar
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.sdk.R
import im.dlg.sdk.util.Messengers

/**
 * A layout of avatars with the last sender info, that supports offset
 */
class LastSenderAvatarLayout(context: Context) : FrameLayout(context) {

    //Avatars
    var lastSenderUserAvatar: Avatar? = null
    var avatarView: AvatarView? = null
    var statusAvatarView: StatusAvatarView? = null

    //Configs
    val size = resources.getDimensionPixelSize(R.dimen.avatar_last_sender_main)
    val margin = resources.getDimensionPixelSize(R.dimen.avatar_last_sender_margin)
    val borderSize = resources.getDimensionPixelSize(R.dimen.avatar_status_border)

    init {
        initAvatarView(context)
    }

    fun initAvatarView(context: Context) {
        avatarView = AvatarView(context)
        addView(avatarView, LayoutParams(context.resources.getDimensionPixelSize(R.dimen.avatar_main),
            context.resources.getDimensionPixelSize(R.dimen.avatar_main)))
    }

    fun bindItem(item: Dialog2) {
        avatarView?.bindDialog(item)
    }

    fun updateStatusAvatar(item: Dialog2) {
        // The record is cast to ContactRecord?. A missing sender, or one without an avatar, only
        // sets lastSenderUserAvatar to null and adds nothing.
        val contact = Messengers.current()
                .users().get(item.senderId) as ContactRecord?
        lastSenderUserAvatar = contact?.avatar?.get()
        if (lastSenderUserAvatar != null) {

            //View setup
            val lastSenderAvatarView = StatusAvatarView(context)
            lastSenderAvatarView.bindItem(item, lastSenderUserAvatar)
            lastSenderAvatarView.extraOutline = 0

            //Layout setup
            val params = LayoutParams(
                size - borderSize * 2,
                size - borderSize * 2)

            //Offset setup
            params.leftMargin = margin + borderSize
            // The overlay is inset by the border on every side. For example, size 40, border 2 and
            // margin 4 give a 36 px square at (6,6), leaving a 2 px ring inside the 40 px circle.
            params.topMargin = margin + borderSize

            //Add view
            this.addView(lastSenderAvatarView, params)

            //Remove unneeded part of avatar image from view
            avatarView?.clipMask = Path()
            // The mask circle spans margin to margin + size on both axes, covering the overlay
            // together with its border ring.
            avatarView?.clipMask?.addCircle(margin + (size / 2f), margin + (size / 2f), size / 2f, Path.Direction.CW)

            this.statusAvatarView = lastSenderAvatarView
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Passes this view's current bounds from its getters instead of the supplied parameters.
        super.onLayout(changed, this.getLeft(), this.getTop(), this.getRight(), this.getBottom())
    }
}
