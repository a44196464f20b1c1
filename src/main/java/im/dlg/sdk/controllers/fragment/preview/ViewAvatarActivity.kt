package im.dlg.sdk.controllers.fragment.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import im.dlg.core.entity.Avatar
import im.dlg.core.entity.ImageLocation
import im.dlg.sdk.R
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.avatar.AvatarView

/**
 * Shows the avatar of the group in the "group_id" extra (or of the user in "uid") full size. When the
 * "changes_allowed" extra is true, the change button picks an image, uploads it and makes it the
 * group's avatar.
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
            if (intent.getBooleanExtra("changes_allowed", false)) {
                val change = findViewById<View>(R.id.change)
                change.visibility = View.VISIBLE
                change.setOnClickListener {
                    startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
                }
            }
        } else {
            avatar.bind(Messengers.users().get(intent.getIntExtra("uid", 0)))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || uri == null) {
            return
        }
        // The picked image is copied to a file of its own, which the files module uploads.
        val file = java.io.File(cacheDir, "avatar_" + System.currentTimeMillis() + ".jpg")
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        val messenger = Messengers.messenger()
        messenger.modules.filesModule.upload(System.nanoTime(), file.path, file.name, null).then { ref ->
            val image = ImageLocation(ref, 0, 0)
            messenger.editGroupAvatar(intent.getIntExtra("group_id", 0), Avatar(image, image))
        }
    }

    companion object {
        private const val PICK_IMAGE = 1

        @JvmStatic
        fun viewGroupAvatar(groupId: Int, context: Context?): Intent =
                Intent(context, ViewAvatarActivity::class.java).putExtra("group_id", groupId)

        @JvmStatic
        fun viewAvatar(uid: Int, context: Context?): Intent =
                Intent(context, ViewAvatarActivity::class.java).putExtra("uid", uid)
    }
}
