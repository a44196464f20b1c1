/*
 * Hosts a ContactsFragment under a fixed "Contacts" title, adding it only on first creation so a
 * restored instance keeps its existing fragment.
 */
package im.dlg.sdk.controllers.contacts

import android.os.Bundle
import im.dlg.sdk.controllers.activity.BaseActivity

class ContactsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar!!.setTitle("Contacts")

        if (savedInstanceState == null) {
            showFragment(ContactsFragment(), false, false)
        }
    }
}
