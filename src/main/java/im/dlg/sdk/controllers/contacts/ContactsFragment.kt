package im.dlg.sdk.controllers.contacts

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import im.dlg.core.entity.Peer
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.controllers.fragment.BaseFragment
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.adapters.ItemListener

/**
 * The signed-in user's contacts; a tap opens the chat with the contact (through the activity's
 * Callback when it offers one), a long tap the contact's profile.
 */
class ContactsFragment : BaseFragment() {

    interface Callback {
        fun onStartIntent(view: View, intent: Intent)
    }

    private lateinit var adapter: UsersAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_recycler_list, container, false)
        val list = root.findViewById<RecyclerView>(R.id.listView)
        val emptyView = root.findViewById<TextView>(R.id.emptyView)
        list.layoutManager = LinearLayoutManager(activity)
        adapter = UsersAdapter(false, object : ItemListener<ContactRecord> {
            override fun onItemClick(item: ContactRecord) {
                val intent = ConversationIntents.createIntent(Peer.user(item.id), true, requireContext())
                val callback = activity as? Callback
                if (callback != null) callback.onStartIntent(list, intent) else startActivity(intent)
            }

            override fun onItemLongClick(item: ContactRecord): Boolean {
                DialogSDK.get().openProfile(requireContext(), item.id)
                return true
            }
        })
        list.adapter = adapter
        execute(Messengers.messenger().loadContacts().then { contacts ->
            activity?.runOnUiThread {
                adapter.setItems(contacts)
                emptyView.setText(R.string.contacts_empty)
                emptyView.visibility = if (contacts.isEmpty()) View.VISIBLE else View.GONE
            }
        })
        return root
    }
}
