/*
 * Forwards each click to the host holder, always passing the stored target view instead of the
 * clicked one.
 */
package im.dlg.ui.elegant.views.messages

import android.view.View

internal class ItemClickListener(
    private val target: View,
    private val host: BaseMessageHolder
) : View.OnClickListener {

    override fun onClick(v: View?) {
        host.onClick(target)
    }
}
