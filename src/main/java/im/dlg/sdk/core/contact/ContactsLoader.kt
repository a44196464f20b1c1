/*
 * Builds contacts in three passes over the contacts provider. The first query makes one Contact
 * per contact id, ordered by display name. The phone and e-mail queries then attach their rows to
 * those entries by contact id.
 */
package im.dlg.sdk.core.contact

import android.content.Context
import android.provider.ContactsContract
import im.dlg.core.entity.Contact
import im.dlg.core.providers.ContactsProvider

/**
 * Reads the phone book: each contact with its phone numbers and e-mail addresses, on a background
 * thread. Without the contacts permission (or on any other failure) the callback gets onError.
 */
class ContactsLoader(context: Context) : ContactsProvider {

    /**
     * The application context is kept, so the loader never holds an Activity alive.
     */
    private val context: Context = context.applicationContext

    override fun load(callback: ContactsProvider.ContactsCallback) {
        // Each load gets a new thread, so the callback always runs off the calling thread.
        Thread {
            val contacts = try {
                readContacts()
            } catch (e: Exception) {
                // Any exception, such as a SecurityException without READ_CONTACTS, turns into
                // null and so into onError.
                null
            }
            if (contacts != null) callback.onLoaded(contacts) else callback.onError()
        }.start()
    }

    private fun readContacts(): List<Contact> {
        val resolver = context.contentResolver
        // LinkedHashMap keeps the first query's DISPLAY_NAME order in the returned list.
        val byId = LinkedHashMap<Long, Contact>()
        resolver.query(ContactsContract.Contacts.CONTENT_URI,
                arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME),
                null, null, ContactsContract.Contacts.DISPLAY_NAME)?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                // A null display name becomes an empty string and is passed for both name
                // arguments.
                val name = cursor.getString(1) ?: ""
                byId[id] = Contact(0, id, null, name, name)
            }
        }
        resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER),
                null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows with a null number are skipped, as are rows whose contact id the first pass
                // never saw.
                val number = cursor.getString(1) ?: continue
                byId[cursor.getLong(0)]?.phones?.add(Contact.Phone(number))
            }
        }
        resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.ADDRESS),
                null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                val email = cursor.getString(1) ?: continue
                byId[cursor.getLong(0)]?.emails?.add(Contact.Email(email))
            }
        }
        // Copies the values into a new list, detached from the map.
        return ArrayList(byId.values)
    }
}
