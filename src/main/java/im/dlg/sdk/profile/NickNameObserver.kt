/*
 * Shows a nickname with an @ prefix and reveals its container. A null or empty value hides the
 * container instead.
 */
package im.dlg.sdk.profile

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import im.dlg.runtime.mvvm.Observer as MvvmObserver
import im.dlg.runtime.mvvm.Observable as MvvmSource

internal class NickNameObserver<T>(
        private val valueView: TextView,
        private val nickContainer: FrameLayout
) : MvvmObserver<String> {

    override fun onChanged(s: String?, source: MvvmSource<String>?) {
        // The text view is left unchanged when the container is hidden, so the old nickname stays
        // in it.
        if (s != null && s.length > 0) {
            valueView.setText("@$s")
            nickContainer.visibility = View.VISIBLE
        } else {
            nickContainer.visibility = View.GONE
        }
    }
}
