package im.dlg.sdk.util

import android.view.View

/**
 * Shows and hides views; a null view is left alone.
 */
object ViewUtils {

    @JvmStatic
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    /** Shows the view, fading it in when animated. */
    @JvmStatic
    fun showView(view: View?, animated: Boolean) {
        if (view == null || view.visibility == View.VISIBLE) {
            return
        }
        view.visibility = View.VISIBLE
        if (animated) {
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(200).start()
        }
    }

    /** Hides the view, fading it out first when animated. */
    @JvmStatic
    fun hideView(view: View?, animated: Boolean) {
        if (view == null || view.visibility == View.GONE) {
            return
        }
        if (animated) {
            view.animate().alpha(0f).setDuration(200).withEndAction {
                view.visibility = View.GONE
                view.alpha = 1f
            }.start()
        } else {
            view.visibility = View.GONE
        }
    }
}
