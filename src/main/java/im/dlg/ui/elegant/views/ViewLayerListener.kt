/*
 * Puts the given view on a hardware layer while the animation it listens to runs, then removes the
 * layer when it ends.
 */
package im.dlg.ui.elegant.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class ViewLayerListener internal constructor(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    }

    override fun onAnimationEnd(animation: Animator) {
        view.setLayerType(View.LAYER_TYPE_NONE, null)
    }
}
