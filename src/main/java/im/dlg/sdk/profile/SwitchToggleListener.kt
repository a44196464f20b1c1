/*
 * Flips the given switch each time the view this listener is attached to is clicked.
 */
package im.dlg.sdk.profile

import android.support.v7.widget.SwitchCompat
import android.view.View

internal class SwitchToggleListener(private val switchView: SwitchCompat) : View.OnClickListener {
    override fun onClick(view: View?) {
        switchView.isChecked = !switchView.isChecked
    }
}
