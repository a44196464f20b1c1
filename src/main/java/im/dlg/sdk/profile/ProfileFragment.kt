package im.dlg.sdk.profile

import android.support.v7.widget.RecyclerView
import android.view.View
import android.os.Bundle
import im.dlg.core.entity.ProfileGroupItem
import im.dlg.core.viewmodel.GroupVM
import im.dlg.sdk.view.adapters.WrapperAdapter
import io.reactivex.disposables.CompositeDisposable

/**
 * A group profile whose subclass names its layout (layoutResId), sets up its own views
 * (setupViews) and may touch the activity's header once the view is in place (onRootCreated).
 * The member list shows membersAdapter() through footerAdapter(), which adds the footer rows.
 */
abstract class ProfileFragment : GroupProfileFragment() {

    abstract fun layoutResId(): Int

    abstract fun setupViews(res: View)

    open fun onRootCreated(root: View) {
    }

    override fun getLayoutRes(): Int = layoutResId()

    override fun onViewReady(rootView: View) {
        setupViews(rootView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onRootCreated(view)
    }

    fun groupInfo(): GroupVM = groupInfo

    fun disposables(): CompositeDisposable = disposables

    fun membersAdapter(): GroupMembersAdapter? = membersAdapter

    fun footerAdapter(): WrapperAdapter? = listAdapter

    fun setFooterAdapter(adapter: WrapperAdapter) {
        setListAdapter(adapter)
    }

    fun setupMembersContainer(list: RecyclerView) {
        list.isNestedScrollingEnabled = false
    }

    fun openMember(member: ProfileGroupItem) {
        showMemberMenu(member)
    }
}
