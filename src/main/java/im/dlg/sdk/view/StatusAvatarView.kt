/*
 * Avatar view that overlays an online dot at its bottom-right corner when a non-bot user's
 * presence is online. bindUser subscribes to the user's presence. On each change the observer
 * records the state, sets or clears clipMask to a circle slightly larger than the dot, and
 * invalidates, after which onDraw paints the dot. The binding is redone when the avatar bitmap
 * loads and released by reset.
 */
package im.dlg.sdk.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import im.dlg.core.viewmodel.Presence
import im.dlg.core.viewmodel.ContactRecord as UserVM
import im.dlg.runtime.mvvm.Observable
import im.dlg.runtime.mvvm.Observer
import im.dlg.sdk.R
import im.dlg.sdk.controllers.fragment.binding.PresenceBinding

open class StatusAvatarView : AvatarView {

    var currentPresence: Presence.State? = null
    var onlineStatusIconCenter: Array<Int>? = null

    var extraOutline: Int = resources.getDimensionPixelSize(R.dimen.avatar_status_outline)
    val statusPaint: Paint = Paint()

    /**
     * Assigned in every constructor, because a val without an initializer must be set once on each
     * construction path.
     */
    val statusCircleRadius: Int
    val borderRadius: Int
    var presenceBind: PresenceBinding? = null

    constructor(context: Context) : super(context) {
        statusCircleRadius = resources.getDimensionPixelSize(R.dimen.avatar_status_radius)
        // The border radius is the dot radius plus a border width, so the clip circle stays wider
        // than the dot it surrounds.
        borderRadius = statusCircleRadius + resources.getDimensionPixelSize(R.dimen.avatar_status_border)
        statusPaint.color = resources.getColor(R.color.online_status)
        statusPaint.isAntiAlias = true
        statusPaint.isFilterBitmap = true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        statusCircleRadius = resources.getDimensionPixelSize(R.dimen.avatar_status_radius)
        borderRadius = statusCircleRadius + resources.getDimensionPixelSize(R.dimen.avatar_status_border)
        statusPaint.color = resources.getColor(R.color.online_status)
        statusPaint.isAntiAlias = true
        statusPaint.isFilterBitmap = true
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        statusCircleRadius = resources.getDimensionPixelSize(R.dimen.avatar_status_radius)
        borderRadius = statusCircleRadius + resources.getDimensionPixelSize(R.dimen.avatar_status_border)
        statusPaint.color = resources.getColor(R.color.online_status)
        statusPaint.isAntiAlias = true
        statusPaint.isFilterBitmap = true
    }

    /**
     * Rebinding here recomputes the dot position from the view's current size once an image is
     * present. It only happens when a user is set.
     */
    override fun onBitmapLoaded(bitmap: Bitmap?) {
        if (user != null) {
            bindUser(user as UserVM)
        }
    }

    fun bindUser(user: UserVM) {
        // Bots get no presence subscription.
        if (!user.isBot) {
            presenceBind = binder.bind(user.presence, object : Observer<Presence> {
                override fun onChanged(v: Presence, observable: Observable<Presence>) {
                    currentPresence = v.state
                    if (currentPresence == Presence.State.ONLINE) {
                        clipMask = Path()
                        onlineStatusIconCenter = checkIconPosition()
                        clipMask!!.addCircle(onlineStatusIconCenter!![0].toFloat(), onlineStatusIconCenter!![1].toFloat(), borderRadius.toFloat(), Path.Direction.CW)
                    } else {
                        clipMask = null
                    }
                    invalidate()
                }

            })
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (currentPresence == Presence.State.ONLINE) {
            drawStatusIcon(canvas)
        }
    }

    fun drawStatusIcon(canvas: Canvas) {
        // Relies on onlineStatusIconCenter, which the presence observer sets before an ONLINE
        // state can reach onDraw.
        canvas.drawCircle(onlineStatusIconCenter!![0].toFloat(), onlineStatusIconCenter!![1].toFloat(), statusCircleRadius.toFloat(), statusPaint)
    }

    /**
     * The centre is inset from the bottom-right corner by the outline plus the radius. For
     * example, a 100x100 view with outline 4 and radius 10 gives a centre of (86, 86).
     */
    fun checkIconPosition(): Array<Int> =
            arrayOf(getWidth() - extraOutline - statusCircleRadius, getHeight() - extraOutline - statusCircleRadius)


    override fun reset() {
        super.reset()
        // Drops the presence subscription so the view stops reacting to the previous user.
        presenceBind?.unbind()
    }

}
