/*
 * Lets the user pick device contacts by phone or email and passes the picks to the hosting
 * activity. Arguments read in onCreateView set single or multiple selection, which contact kinds
 * count, and the menu icon. Contacts load once read access is held, either right away or after the
 * permission result. Taps go through showContactDialog into the adapter's selection, and each
 * change invalidates the options menu so the send item shows only while something is selected. The
 * send item turns the selection into phone and email arrays for Callbacks.onContactsPicked.
 */
package im.dlg.sdk.controllers.contacts

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import im.dlg.core.entity.Contact
import im.dlg.core.providers.ContactsProvider.ContactsCallback
import im.dlg.sdk.R
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.fragment.BaseFragment
import im.dlg.sdk.core.contact.ContactsLoader
import im.dlg.sdk.util.PermissionUtils
import im.dlg.sdk.view.adapters.ItemListener

class ContactPickerFragment : BaseFragment() {

    private var selectionModeSingle = false
    private var listView: ListView? = null
    private var adapter: ContactsAdapter? = null
    private var emptyView: TextView? = null
    private var buttonIcon = R.drawable.attach_send2
    /**
     * Bit set of FLAG_PHONES (1) and FLAG_EMAILS (2); the default 3 keeps both kinds.
     */
    private var contactTypes = ContactPickerFragment.FLAG_EMAILS or ContactPickerFragment.FLAG_PHONES

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = View.inflate(context, R.layout.fragment_list, null)
        setHasOptionsMenu(true)

        // A missing bundle leaves selectionModeSingle false, so multiple selection is the default;
        // only the exact SELECTION_MODE_SINGLE string switches to single mode.
        val selectionModeExtra = arguments?.getString(SELECTION_MODE_EXTRA, SELECTION_MODE_MULTIPLE)
        selectionModeSingle = selectionModeExtra == SELECTION_MODE_SINGLE
        contactTypes = arguments?.getInt(CONTACT_TYPES_EXTRA, FLAG_PHONES or  FLAG_EMAILS) ?: FLAG_PHONES or  FLAG_EMAILS
        buttonIcon = arguments?.getInt(BUTTON_ICON_EXTRA, R.drawable.attach_send2) ?: R.drawable.attach_send2

        layout.findViewById<View>(R.id.listView).setBackgroundColor(DialogSDK.get().style.backgroundColor)

        emptyView = layout.findViewById<View>(R.id.emptyView) as TextView
        emptyView!!.setTextColor(DialogSDK.get().style.textSecondaryColor)
        // The empty view shows the progress text until contacts arrive; loadContacts hides it once
        // a non-empty list is set.
        emptyView!!.setText(R.string.progress_common)

        listView = layout.findViewById<View>(R.id.listView) as ListView

        // When contact sync is disabled, nothing is loaded and the progress text stays.
        if (DialogSDK.get().isContactsSyncEnabled) {
            if (!PermissionUtils.hasContactsPermission(context)) {
                // The result arrives in onRequestPermissionsResult, which starts loading if access
                // was granted.
                requestPermissions(arrayOf(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS), PERMISSIONS_REQUEST_CODE)
            } else {

                loadContacts()
            }
        }

        layout.setBackgroundColor(DialogSDK.get().style.backgroundColor)

        return layout
    }

    /**
     * Loads all contacts through ContactsLoader, strips the kinds excluded by contactTypes, and
     * keeps contacts with at least one phone or email left. With contactTypes = FLAG_EMAILS (2), a
     * contact holding only phone numbers has its phones cleared and is dropped.
     */
    private fun loadContacts() {
        val context = requireContext()
        val loader = ContactsLoader(context)
        loader.load(object : ContactsCallback() {
            override fun onLoaded(contactList: List<Contact>) {
                val contacts: ArrayList<Contact> = ArrayList()
                for (contact in contactList) {
                    if ((contactTypes and FLAG_PHONES) == 0) {
                        // Clears the list on the loaded Contact object itself, so the adapter and
                        // later dialogs see only the allowed kinds.
                        contact.phones.clear()
                    }
                    if ((contactTypes and FLAG_EMAILS) == 0) {
                        contact.emails.clear()
                    }
                    if (contact.phones.isNotEmpty() || contact.emails.isNotEmpty()) { // Filter out contacts, which doesn't fit the current restrictions
                        contacts.add(contact)
                    }
                }
                // With no matching contacts the list is never attached and the progress text
                // remains.
                if (contacts.isNotEmpty()) {
                    // Adapter and view changes run on the UI thread; if the fragment has no
                    // activity any more, they are skipped.
                    activity?.runOnUiThread(
                            object : Runnable {
                                override fun run() {
                                    adapter = ContactsAdapter(activity, contacts, object : ItemListener<Contact> {
                                        override fun onItemClick(item: Contact) {
                                            showContactDialog(item)
                                        }

                                        override fun onItemLongClick(item: Contact): Boolean {
                                            return false
                                        }
                                    })
                                    listView!!.adapter = adapter
                                    hideView(emptyView)
                                    showView(listView)
                                    // Rebuilds the menu now that an adapter exists, so the send
                                    // item's visibility follows its selection.
                                    android.support.v4.app.ActivityCompat.invalidateOptionsMenu(activity)
                                }
                            }
                    )
                }
            }

            override fun onError() {}

        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Checks the current permission state rather than grantResults.
        if (requestCode == PERMISSIONS_REQUEST_CODE && PermissionUtils.hasContactsPermission(context)) {
            loadContacts()
        }
    }

    /**
     * Contacts with both a phone and an email get a dialog. Item 0 picks the first phone and item
     * 1 the first email. An extra item 2 (cancel) appears only for an already selected contact and
     * unselects it. Contacts with only one kind toggle directly, passing -1 as the choice.
     */
    fun showContactDialog(contact: Contact) {
        val selected = isContactSelected(contact)
        if (contact.emails.size > 0 && contact.phones.size > 0) {

            val buttons = arrayOfNulls<CharSequence>(if (selected) 3 else 2)
            buttons[0] = contact.phones[0].number
            buttons[1] = contact.emails[0].email
            if (selected) {
                buttons[2] = getString(R.string.dialog_cancel)
            }

            AlertDialog.Builder(requireActivity())
                    .setItems(
                            buttons
                    ) { di, i ->
                        if (i == 2) {
                            removeContact(contact)
                        } else {
                            toggleContact(contact, i)
                        }
                        adapter?.notifyDataSetChanged()
                        di.dismiss()
                    }
                    .show()
        } else {
            if (selected) {
                removeContact(contact)
            } else {
                toggleContact(contact, -1)
            }
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * In single mode the previous selection is cleared first, so at most one contact stays
     * selected. The clicked index is stored by the adapter and read back in sendInvites through
     * selectedTypes.
     */
    fun toggleContact(contact: Contact, clicked: Int) {
        if (selectionModeSingle) {
            adapter?.clearSelection()
        }
        adapter?.select(contact, clicked)
        android.support.v4.app.ActivityCompat.invalidateOptionsMenu(activity)
    }

    fun removeContact(contact: Contact) {
        adapter?.unselect(contact)
        android.support.v4.app.ActivityCompat.invalidateOptionsMenu(activity)
    }

    fun isContactSelected(contact: Contact): Boolean {
        // Before the contacts load there is no adapter, so nothing counts as selected.
        return adapter?.isSelected(contact) ?: false
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.invite, menu)
        // Takes the first entry of R.menu.invite as the send item.
        val sendInvites = menu.getItem(0)
        sendInvites?.setIcon(buttonIcon)
        // Hidden until an adapter exists and holds at least one selected contact.
        val ad = adapter
        if (ad != null) {
            sendInvites?.setVisible(ad.selected.isNotEmpty())
        } else {
            sendInvites?.setVisible(false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == R.id.send_invites) {
            sendInvites()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Turns each selected contact into one address. It takes the first email when the dialog
     * choice was 1 and an email exists, or when the contact has no phone; otherwise it takes the
     * first phone. For example, a contact with both kinds toggled with choice 0 adds its first
     * phone to phones.
     */
    private fun sendInvites() {
        val phones = ArrayList<String>()
        val emails = ArrayList<String>()

        val selectedContacts = adapter?.selected ?: arrayOf()
        val selectionFlags = adapter?.selectedTypes ?: mapOf()

        for (contact in selectedContacts) {
            // 1 is the email option of the contact dialog
            val shouldSendEmail = selectionFlags.get(contact) == 1

            if (shouldSendEmail && contact.emails.size > 0 || contact.phones.size == 0) {
                emails.add(contact.emails[0].email)
            } else {
                phones.add(contact.phones[0].number!!)
            }
        }

        // The host activity must implement Callbacks, as InviteActivity does; otherwise the cast
        // throws.
        val invitesCallback = activity as Companion.Callbacks
        invitesCallback.onContactsPicked(phones.toTypedArray(), emails.toTypedArray())
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.release()
    }

    companion object {
        const val BUTTON_ICON_EXTRA = "InviteActivity.res.BUTTON_ICON_EXTRA"
        const val SELECTION_MODE_EXTRA = "InviteActivity.extras.SELECTION_MODE_EXTRA"
        const val SELECTION_MODE_SINGLE = "InviteActivity.extras.SELECTION_MODE_SINGLE"
        const val SELECTION_MODE_MULTIPLE = "InviteActivity.extras.SELECTION_MODE_MULTIPLE"
        const val CONTACT_TYPES_EXTRA = "InviteActivity.extras.CONTACT_TYPES_EXTRA"
        const val FLAG_PHONES = 1
        /**
         * Distinct bits, so both can be combined with or, giving 3 for phones and emails.
         */
        const val FLAG_EMAILS = 1 shl 1

        /**
         * Identifies the contacts permission request in onRequestPermissionsResult.
         */
        private const val PERMISSIONS_REQUEST_CODE = 1

        interface Callbacks {
            fun onContactsPicked(phones: Array<String>, emails: Array<String>)
        }
    }

}
