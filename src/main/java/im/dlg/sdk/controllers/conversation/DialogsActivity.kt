/*
 * Hosts the dialogs list screen: on first creation it shows a DialogsFragment and adds a section
 * menu whose contacts and calls entries both open ContactsActivity. It also starts any intent
 * handed up from ContactsFragment through its callback.
 */
package im.dlg.sdk.controllers.conversation

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import im.dlg.sdk.R
import im.dlg.sdk.controllers.dialogs.DialogsFragment
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.controllers.contacts.ContactsActivity
import im.dlg.sdk.controllers.contacts.ContactsFragment

class DialogsActivity : BaseActivity(), ContactsFragment.Callback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setTitle("Dialogs")
        // Skipped when saved state exists, so a configuration change does not show a second
        // DialogsFragment over the restored one.
        if (savedInstanceState == null) {
            showFragment(DialogsFragment(), false, false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        MenuInflater(this).inflate(R.menu.main_sections, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.contacts -> {
                startActivity(Intent(this, ContactsActivity::class.java))
                true
            }
            R.id.calls -> {
                startActivity(Intent(this, ContactsActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * ContactsFragment callback: the view argument is ignored and the given intent is started
     * unchanged.
     */
    override fun onStartIntent(v: View, i: Intent) {
        startActivity(i)
    }
}
