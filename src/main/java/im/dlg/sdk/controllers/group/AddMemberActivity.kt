/*
 * Hosts the add-member screen for one group: it reads the group id from the intent, sets the
 * action bar, and shows AddMemberFragment for that id.
 */
package im.dlg.sdk.controllers.group

import android.os.Bundle
import im.dlg.sdk.R
import im.dlg.sdk.controllers.activity.BaseActivity

class AddMemberActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra yields 0.
        val gid = intent.getIntExtra("GROUP_ID", 0)

        val ab = supportActionBar
        if (ab != null) {
            ab.setTitle(R.string.group_add_title)
        }

        // The fragment is added only on first creation, because after recreation the restored
        // fragment is already present.
        if (savedInstanceState == null) {
            val fragment = AddMemberFragment.newInstance(gid)
            showFragment(fragment, false, false)
        }

    }
}
