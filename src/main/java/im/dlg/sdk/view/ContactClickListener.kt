package im.dlg.sdk.view

import android.view.View

import im.dlg.core.entity.Contact2
import im.dlg.sdk.view.adapters.ItemListener

class ContactClickListener
internal constructor(private val listener: ItemListener<Contact2>, private val contact: Contact2) : View.OnClickListener {

    override fun onClick(v: View) {
        listener.onItemClick(contact)
    }
}
