/*
 * Click listener tied to one contact entry; each click on the view forwards that entry to the item
 * listener's onItemClick.
 */
package im.dlg.sdk.view

import android.view.View

import im.dlg.core.entity.ContactEntry
import im.dlg.sdk.view.adapters.ItemListener

class ContactClickListener
internal constructor(private val listener: ItemListener<ContactEntry>, private val contact: ContactEntry) : View.OnClickListener {

    override fun onClick(v: View) {
        listener.onItemClick(contact)
    }
}
