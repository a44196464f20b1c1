/*
 * Backs a ListView of phone-book contacts. Each row shows an avatar placeholder, the name and the
 * first phone number, or the first e-mail when there is no phone. Picks are kept in an
 * insertion-ordered map from contact to an int tag that the caller supplies. select, unselect and
 * clearSelection change that map and redraw every row, while release empties it without a redraw.
 */
package im.dlg.sdk.controllers.contacts

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import im.dlg.core.entity.Contact
import im.dlg.sdk.R
import im.dlg.sdk.view.adapters.ItemListener
import im.dlg.sdk.view.avatar.AvatarView

/**
 * Phone-book contacts with their first phone or e-mail; remembers which are picked and which of
 * the two (the option index of the contact dialog: 0 phone, 1 e-mail, -1 the only one) was chosen.
 */
class ContactsAdapter(private val activity: Activity?, private val contacts: List<Contact>,
                      private val listener: ItemListener<Contact>) : BaseAdapter() {

    /**
     * Insertion order makes selected list contacts in the order they were first picked; selecting
     * a contact again only replaces its tag and keeps its place.
     */
    private val selection = LinkedHashMap<Contact, Int>()

    val selected: Array<Contact>
        get() = selection.keys.toTypedArray()

    /**
     * Hands out the live map itself, so later picks show through a reference taken earlier.
     */
    val selectedTypes: Map<Contact, Int>
        get() = selection

    fun select(contact: Contact, type: Int) {
        selection[contact] = type
        notifyDataSetChanged()
    }

    fun unselect(contact: Contact) {
        selection.remove(contact)
        notifyDataSetChanged()
    }

    fun isSelected(contact: Contact): Boolean = selection.containsKey(contact)

    fun clearSelection() {
        selection.clear()
        notifyDataSetChanged()
    }

    /**
     * There is no notifyDataSetChanged here, so rows keep their checked look until something else
     * redraws them.
     */
    fun release() {
        selection.clear()
    }

    override fun getCount(): Int = contacts.size

    override fun getItem(position: Int): Contact = contacts[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled convertView is reused as is. A new row is inflated with the activity, or with
        // the parent's context when the activity is null.
        val view = convertView ?: LayoutInflater.from(activity ?: parent.context).inflate(R.layout.item_person, parent, false)
        val contact = contacts[position]
        val avatar = view.findViewById<AvatarView>(R.id.avatar)
        avatar.init(0, 18f)
        avatar.setPlaceholder(contact.name ?: "")
        view.findViewById<TextView>(R.id.name).text = contact.name
        // A contact with neither phones nor e-mails gets null text, which leaves the line blank.
        view.findViewById<TextView>(R.id.online).text =
                if (contact.phones.isNotEmpty()) contact.phones[0].number else contact.emails.firstOrNull()?.email
        val check = view.findViewById<CheckBox>(R.id.checkbox)
        check.visibility = View.VISIBLE
        check.isChecked = isSelected(contact)
        view.setOnClickListener { listener.onItemClick(contact) }
        view.setOnLongClickListener { listener.onItemLongClick(contact) }
        return view
    }
}
