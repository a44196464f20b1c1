package im.dlg.sdk.util

import android.content.ContentValues
import android.content.Intent
import android.provider.ContactsContract

/**
 * The intent that opens the phone book's "new contact" screen filled with a name, phones and
 * e-mails.
 */
class ContactInsertIntentBuilder(private val name: String?) {

    private val rows = ArrayList<ContentValues>()

    /** Adds a phone of the given ContactsContract.CommonDataKinds.Phone type. */
    fun addPhone(phone: String, type: Int): ContactInsertIntentBuilder {
        rows.add(ContentValues().apply {
            put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
            put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
            put(ContactsContract.CommonDataKinds.Phone.TYPE, type)
        })
        return this
    }

    /** Adds an e-mail of the given ContactsContract.CommonDataKinds.Email type. */
    fun addEmail(email: String, type: Int): ContactInsertIntentBuilder {
        rows.add(ContentValues().apply {
            put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
            put(ContactsContract.CommonDataKinds.Email.ADDRESS, email)
            put(ContactsContract.CommonDataKinds.Email.TYPE, type)
        })
        return this
    }

    fun build(): Intent = Intent(ContactsContract.Intents.Insert.ACTION).apply {
        type = ContactsContract.RawContacts.CONTENT_TYPE
        putExtra(ContactsContract.Intents.Insert.NAME, name)
        putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, rows)
    }
}
