/*
 * Long-click listener tied to one contact entry; it returns onItemLongClick's result, which tells
 * Android whether the long click was consumed.
 */
package im.dlg.sdk.view

import android.view.View

import im.dlg.core.entity.ContactEntry
import im.dlg.sdk.view.adapters.ItemListener

class ContactLongClickListener internal constructor(private val listener: ItemListener<ContactEntry>, private val contact: ContactEntry) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        return listener.onItemLongClick(contact)
    }
}
