/*
 * Builds the contacts screen: a search EditText stacked above a RecyclerView backed by a
 * non-selectable UsersAdapter. The full list is kept in contacts and the filter text in query.
 * show recomputes the visible rows from both, so a finished load and a typed character go through
 * the same path. reload asks the contacts engine for every entry (empty query) and maps each uid
 * to the messenger's user record. It runs first after loadContacts completes and again on each
 * engine change, through a listener that onDestroyView unregisters.
 */
package im.dlg.sdk.controllers.contacts

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import im.dlg.core.entity.Contact
import im.dlg.core.entity.Peer
import im.dlg.core.entity.PeerType
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.controllers.fragment.BaseFragment
import im.dlg.sdk.controllers.search.SearchMatcher
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.adapters.ItemListener
import im.dlg.runtime.storage.engine.ListEngine

/**
 * The signed-in user's contacts; a tap opens the chat with the contact (through the activity's
 * Callback when it offers one), a long tap the contact's profile. The field above the list keeps
 * the contacts whose name matches the typed query. The list follows the contacts as they come:
 * those the phone-book import adds arrive after the first load.
 */
class ContactsFragment : BaseFragment() {

    interface Callback {
        fun onStartIntent(view: View, intent: Intent)
    }

    private lateinit var adapter: UsersAdapter
    private var contacts: List<ContactRecord> = emptyList()
    private var query = ""
    private var listener: ListEngine.Listener<Contact>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_recycler_list, container, false)
        val list = root.findViewById<RecyclerView>(R.id.listView)
        val emptyView = root.findViewById<TextView>(R.id.emptyView)
        list.layoutManager = LinearLayoutManager(activity)
        adapter = UsersAdapter(false, object : ItemListener<ContactRecord> {
            override fun onItemClick(item: ContactRecord) {
                val intent = ConversationIntents.createIntent(Peer.user(item.id), true, requireContext())
                // When the host activity implements Callback, it gets the intent and the list view
                // and starts the chat itself; otherwise the fragment starts it directly.
                val callback = activity as? Callback
                if (callback != null) callback.onStartIntent(list, intent) else startActivity(intent)
            }

            override fun onItemLongClick(item: ContactRecord): Boolean {
                DialogSDK.get().openProfile(requireContext(), item.id)
                return true
            }
        })
        list.adapter = adapter
        val messenger = Messengers.messenger()
        val engine = messenger.moduleContext.contactsModule.contactsEngine
        // The empty text is visible whenever the filtered list is empty, so a query with no
        // matches shows it as well as an empty contact list.
        val show = {
            val shown = if (query.isEmpty()) contacts
                    else contacts.filter { SearchMatcher.matchesPeer(PeerType.PRIVATE, it.name.get(), query) }
            adapter.setItems(shown)
            emptyView.setText(R.string.contacts_empty)
            emptyView.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        }
        // The assignment and show both go through runOnUiThread, so the adapter is only touched on
        // the UI thread. When no activity is attached, the loaded list is dropped.
        val reload = {
            engine.loadByQuery("") { items, _, _ ->
                val all = items.map { messenger.getUser(it.uid) }
                activity?.runOnUiThread { contacts = all; show() }
            }
        }
        // Every add, remove or clear event triggers a full reload; the change itself is never
        // applied to contacts piece by piece.
        listener = object : ListEngine.Listener<Contact> {
            override fun onItemsAdded(items: List<Contact>) = reload()
            override fun onItemsRemoved(ids: LongArray) = reload()
            override fun onCleared() = reload()
        }
        engine.addListener(listener)
        execute(messenger.loadContacts().then { reload() })
        val search = EditText(context)
        search.setSingleLine()
        search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // A null from normalizeQuery becomes an empty query, and so does input of only
                // spaces after trim; either way every contact is shown.
                query = SearchMatcher.normalizeQuery(s.toString().trim()) ?: ""
                show()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // Wraps the inflated root so the field sits on top at its natural height and the list
        // takes the rest of the height.
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(search, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layout.addView(root, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        return layout
    }

    override fun onDestroyView() {
        // The listener captures this view's adapter and emptyView; removing it stops reloads from
        // writing into a destroyed view.
        listener?.let { Messengers.messenger().moduleContext.contactsModule.contactsEngine.removeListener(it) }
        super.onDestroyView()
    }
}
