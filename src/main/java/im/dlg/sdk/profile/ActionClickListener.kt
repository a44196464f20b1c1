/*
 * Expands the full member list when its view is clicked, then removes a footer entry and hides the
 * given item view.
 */
package im.dlg.sdk.profile

import android.view.View

internal class ActionClickListener(
        private val adapter: GroupMembersAdapter,
        private val listItem: View,
        private val f: ProfileFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        f.membersAdapter()?.setExpanded(true)
        // setExpanded runs first, so itemCount here is already the uncapped member count.
        f.footerAdapter()?.removeAt(adapter.itemCount - 1)
        f.hideView(listItem)
    }

}
