/*
 * Creates a new group or channel from a title and the picked contacts. The type is read from the
 * "group_type" argument each time it is needed, both for the screen title and for createGroup.
 * Contacts load into a UsersAdapter, and a tap toggles the contact. The done item checks the title
 * and sends createGroup with a copy of the selection. On success it opens the new chat and
 * finishes the activity; on failure it shows a toast. Both requests go through execute, so they
 * are cancelled when the fragment is destroyed.
 */
package im.dlg.sdk.controllers.group

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import im.dlg.core.entity.GroupType
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.sdk.R
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.controllers.contacts.UsersAdapter
import im.dlg.sdk.controllers.fragment.BaseFragment
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.adapters.ItemListener

/**
 * Creates a group (type 0) or a channel (type 1) with a title and the picked contacts as members,
 * then opens its chat.
 */
class CreateGroupFragment : BaseFragment() {

    private lateinit var titleInput: EditText
    private lateinit var adapter: UsersAdapter

    /**
     * Only the value 1 means a channel; missing arguments or any other number give a group.
     */
    private fun groupType(): GroupType = if (arguments?.getInt("group_type") == 1) GroupType.CHANNEL else GroupType.GROUP

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the done item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.setTitle(if (groupType() == GroupType.CHANNEL) R.string.channel_create_title else R.string.group_create_title)
        val root = inflater.inflate(R.layout.fragment_create_group, container, false)
        titleInput = root.findViewById(R.id.group_title)
        val list = root.findViewById<RecyclerView>(R.id.listView)
        list.layoutManager = LinearLayoutManager(activity)
        // The listener uses adapter, which this statement assigns before any click can arrive.
        adapter = UsersAdapter(true, object : ItemListener<ContactRecord> {
            override fun onItemClick(item: ContactRecord) {
                adapter.toggle(item)
            }

            override fun onItemLongClick(item: ContactRecord): Boolean = false
        })
        list.adapter = adapter
        // The loaded contacts replace the adapter's items on the UI thread; if the fragment is
        // detached when they arrive, nothing is set.
        execute(Messengers.messenger().loadContacts().then { contacts -> activity?.runOnUiThread { adapter.setItems(contacts) } })
        return root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.people_done, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.done) {
            return super.onOptionsItemSelected(item)
        }
        // A title of only spaces trims to empty, so the field shows an error, nothing is sent, and
        // the item still counts as handled.
        val title = titleInput.text.toString().trim()
        if (title.isEmpty()) {
            titleInput.error = getString(R.string.group_create_empty_title)
            return true
        }
        val activity = requireActivity()
        // ArrayList copies the selection at this moment, so toggles made after done is tapped do
        // not change the request.
        execute(Messengers.messenger().createGroup(title, groupType(), ArrayList(adapter.selected)).then { groupId ->
            activity.runOnUiThread {
                activity.startActivity(ConversationIntents.groupIntent(groupId, true, activity))
                // The create screen is finished after the chat starts, so back does not return to
                // it.
                activity.finish()
            }
        }.failure {
            activity.runOnUiThread { Toast.makeText(activity, R.string.group_create_error, Toast.LENGTH_SHORT).show() }
        })
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance(type: Int): CreateGroupFragment {
            val fragment = CreateGroupFragment()
            val args = Bundle()
            args.putInt("group_type", type)
            fragment.arguments = args
            return fragment
        }
    }
}
