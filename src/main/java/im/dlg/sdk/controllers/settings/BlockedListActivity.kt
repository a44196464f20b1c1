/*
 * Screen titled as the blocked list that hosts BlockedListFragment.
 */
package im.dlg.sdk.controllers.settings

import android.os.Bundle
import im.dlg.sdk.R
import im.dlg.sdk.controllers.activity.BaseActivity

class BlockedListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setTitle(R.string.blocked_title)

        // On recreation the system restores the existing fragment, so adding another would stack a
        // duplicate.
        if (savedInstanceState == null) {
            showFragment(BlockedListFragment(), false, false)
        }
    }
}
