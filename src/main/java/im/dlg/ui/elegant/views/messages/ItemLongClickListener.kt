/*
 * Forwards each long click to the host holder with the stored target view, and returns the host's
 * result as whether the event was consumed.
 */
package im.dlg.ui.elegant.views.messages

import android.view.View

internal class ItemLongClickListener(
    private val target: View,
    private val host: BaseMessageHolder
) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        return host.onLongClick(target)
    }
}
