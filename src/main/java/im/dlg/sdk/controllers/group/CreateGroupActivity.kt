/*
 * Hosts group creation by passing the "group_type" intent extra, which is 0 if absent, to
 * CreateGroupFragment.
 */
package im.dlg.sdk.controllers.group

import android.os.Bundle
import im.dlg.sdk.controllers.activity.BaseActivity

class CreateGroupActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val groupType = intent.getIntExtra("group_type", 0)

        // The fragment is added only when there is no saved state, so recreation does not stack a
        // second copy.
        if (savedInstanceState == null) {
            val fragment = CreateGroupFragment.newInstance(groupType)
            showFragment(fragment, false, false)
        }
    }

    companion object

}
