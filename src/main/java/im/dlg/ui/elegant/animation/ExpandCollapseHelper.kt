/*
 * Animates a view's height between zero and its full size. expand measures the view, sets its
 * height to 0, makes it visible and grows it; collapse shrinks it from its last measured height
 * and then sets it to GONE. Both set the duration in milliseconds equal to the height in dp. For
 * example, 240 px at density 2 gives 120 ms.
 */
package im.dlg.ui.elegant.animation

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

object ExpandCollapseHelper {

    fun expand(view: View) {

        // The height is measured before the view is shrunk to 0, since it is the target the
        // animation grows toward.
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val viewHeight = view.measuredHeight

        //set Visibility before starting animation
        view.layoutParams.height = 0
        view.visibility = View.VISIBLE

        val slideAnimator = ExpandAnimation(view, viewHeight)
        // Pixels divided by density gives dp, truncated to Int and used as milliseconds, so taller
        // views animate longer.
        slideAnimator.duration = (viewHeight / view.context.resources.displayMetrics.density).toInt().toLong()

        view.startAnimation(slideAnimator)
    }

    fun collapse(view: View) {
        // This uses the height from the view's last measure pass, so the view should already have
        // been laid out.
        val viewHeight = view.measuredHeight

        val slideAnimator = CollapseAnimation(view, viewHeight)
        slideAnimator.duration = (viewHeight / view.context.resources.displayMetrics.density).toInt().toLong()

        view.startAnimation(slideAnimator)
    }

    private class ExpandAnimation internal constructor(private val view: View, private val height: Int) : Animation() {

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // On the final frame the height switches to WRAP_CONTENT instead of staying at the
            // measured pixel value, so later content changes can resize the view.
            view.layoutParams.height = if (interpolatedTime == 1f)
                ViewGroup.LayoutParams.WRAP_CONTENT
            else
                (height * interpolatedTime).toInt()
            view.requestLayout()

        }

        override fun willChangeBounds(): Boolean {

            return true
        }
    }


    private class CollapseAnimation internal constructor(private val view: View, private val height: Int) : Animation() {

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // The last frame only hides the view. Its layout height stays at the previous frame's
            // small value, which is why expand resets the height to 0 itself.
            if (interpolatedTime == 1f) {
                view.visibility = View.GONE
            } else {
                view.layoutParams.height = height - (height * interpolatedTime).toInt()
                view.requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

}
