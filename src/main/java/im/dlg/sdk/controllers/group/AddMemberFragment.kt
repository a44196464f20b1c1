/*
 * Lists the contacts that are not yet in the group. Both requests go through BaseFragment.execute,
 * so they are cancelled when the fragment is destroyed. The member ids are read once, when the
 * view is made, and the contacts are filtered against them when loadContacts answers. A tap sends
 * addMember, then finishes the activity on success or shows the error's message on failure. Each
 * answer goes through runOnUiThread before it touches any view.
 */
package im.dlg.sdk.controllers.group

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.sdk.R
import im.dlg.sdk.controllers.contacts.UsersAdapter
import im.dlg.sdk.controllers.fragment.BaseFragment
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.adapters.ItemListener

/**
 * The contacts that are not yet members of the group; a tap adds the contact and closes the screen.
 */
class AddMemberFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no arguments or no key the value is 0, so group 0 is read.
        val groupId = arguments?.getInt("group_id") ?: 0
        val root = inflater.inflate(R.layout.fragment_recycler_list, container, false)
        val list = root.findViewById<RecyclerView>(R.id.listView)
        val emptyView = root.findViewById<TextView>(R.id.emptyView)
        list.layoutManager = LinearLayoutManager(activity)
        val adapter = UsersAdapter(false, object : ItemListener<ContactRecord> {
            override fun onItemClick(item: ContactRecord) {
                // The activity is taken at the moment of the tap, and the answer finishes that
                // same activity.
                val activity = requireActivity()
                execute(Messengers.messenger().addMember(groupId, item.id).then {
                    activity.runOnUiThread { activity.finish() }
                }.failure { e ->
                    activity.runOnUiThread { Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show() }
                })
            }

            // Returns false so long clicks are not consumed.
            override fun onItemLongClick(item: ContactRecord): Boolean = false
        })
        list.adapter = adapter
        // A snapshot of the member uids taken when the view is made; members added after this are
        // still listed.
        val members = Messengers.groups().get(groupId).members.get().map { it.uid }
        execute(Messengers.messenger().loadContacts().then { contacts ->
            val candidates = contacts.filter { !members.contains(it.id) }
            // activity is read when the answer arrives; if the fragment is detached by then,
            // nothing is shown.
            activity?.runOnUiThread {
                adapter.setItems(candidates)
                // The text is set even when there are candidates; only the visibility decides
                // whether it shows.
                emptyView.setText(R.string.contacts_empty)
                emptyView.visibility = if (candidates.isEmpty()) View.VISIBLE else View.GONE
            }
        })
        return root
    }

    companion object {
        @JvmStatic
        fun newInstance(groupId: Int): AddMemberFragment {
            val fragment = AddMemberFragment()
            val args = Bundle()
            args.putInt("group_id", groupId)
            fragment.arguments = args
            return fragment
        }
    }
}
