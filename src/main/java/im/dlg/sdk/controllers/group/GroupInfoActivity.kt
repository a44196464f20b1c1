/*
 * Picks the profile page by group type: channels get ChannelProfileFragment and every other type
 * gets the group chat profile. The fragment is added only on a fresh start; after recreation the
 * fragment manager restores it, so adding it again would show a second copy.
 */
package im.dlg.sdk.controllers.group

import android.os.Bundle
import im.dlg.core.entity.GroupType
import im.dlg.sdk.R
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.profile.ChannelProfileFragment
import im.dlg.sdk.profile.GroupChatProfileFragment
import im.dlg.sdk.util.Messengers

/** Screen of the profile of the group given in the "group_id" extra; DialogSDK starts it when the delegate offers none. */
class GroupInfoActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_group_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setTitle(R.string.group_info_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (savedInstanceState == null) {
            // A missing extra gives group 0.
            val groupId = intent.getIntExtra("group_id", 0)
            val group = Messengers.groups().get(groupId)
            showFragment(if (group.groupType == GroupType.CHANNEL) ChannelProfileFragment.newInstance(groupId)
                    else GroupChatProfileFragment.create(groupId), false)
        }
    }

    /**
     * Up finishes the screen and returns to whatever started it.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
