package im.dlg.sdk.controllers.fragment.preview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import im.dlg.sdk.R
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.avatar.AvatarView

/**
 * Shows the avatar of the group in the "group_id" extra (or of the user in "uid") full size.
 */
class ViewAvatarActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_view_avatar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setTitle(R.string.avatar_title)
        val avatar = findViewById<AvatarView>(R.id.avatar)
        avatar.init(0, 96f)
        if (intent.hasExtra("group_id")) {
            avatar.bind(Messengers.groups().get(intent.getIntExtra("group_id", 0)))
        } else {
            avatar.bind(Messengers.users().get(intent.getIntExtra("uid", 0)))
        }
    }

    companion object {
        @JvmStatic
        fun viewGroupAvatar(groupId: Int, context: Context?): Intent =
                Intent(context, ViewAvatarActivity::class.java).putExtra("group_id", groupId)

        @JvmStatic
        fun viewAvatar(uid: Int, context: Context?): Intent =
                Intent(context, ViewAvatarActivity::class.java).putExtra("uid", uid)
    }
}
