/*
 * Shows and edits the signed-in user's profile on the same layout as another user's profile, with
 * the top buttons hidden and the edit fields shown. Avatar, name and about views follow the user
 * model through a Binder, which onDestroy unbinds; the edit fields are filled once, when the
 * screen opens. Further buttons open the blocked list, the security settings through DialogSDK,
 * and feedback.
 */
package im.dlg.sdk.controllers.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import im.dlg.runtime.mvvm.Observer
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.controllers.feedback.FeedbackActivity
import im.dlg.sdk.controllers.fragment.Binder
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.avatar.AvatarView

/** Screen of the signed-in user's own profile; DialogSDK starts it when the delegate offers none. */
class MyProfileActivity : BaseActivity() {

    private val binder = Binder()

    override fun getLayoutResId(): Int = R.layout.activity_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setTitle(R.string.my_profile_title)
        val me = Messengers.users().get(Messengers.myUid())
        val avatar = findViewById<AvatarView>(R.id.avatar)
        avatar.init(0, 48f)
        binder.bind(me.avatar, Observer { _, _ -> runOnUiThread { avatar.bind(me) } })
        binder.bind(me.name, Observer { name, _ -> runOnUiThread { findViewById<TextView>(R.id.name).text = name } })
        binder.bind(me.about, Observer { about, _ -> runOnUiThread { findViewById<TextView>(R.id.about).text = about } })
        findViewById<View>(R.id.top_buttons).visibility = View.GONE
        findViewById<View>(R.id.edit_container).visibility = View.VISIBLE
        val name = findViewById<EditText>(R.id.edit_name)
        val nick = findViewById<EditText>(R.id.edit_nick)
        val about = findViewById<EditText>(R.id.edit_about)
        // Filled from the current values only once, so later changes to the model never overwrite
        // what is being typed.
        name.setText(me.name.get())
        nick.setText(me.nick.get())
        about.setText(me.about.get())
        findViewById<View>(R.id.save).setOnClickListener {
            val messenger = Messengers.messenger()
            // The three edits run one after another, each starting only after the previous one
            // succeeded, and each field is trimmed. The first failure stops the chain and shows
            // its message as a toast on the main thread. Nothing is shown on success.
            messenger.editMyName(name.text.toString().trim())
                    .flatMap { messenger.editMyNick(nick.text.toString().trim()) }
                    .flatMap { messenger.editMyAbout(about.text.toString().trim()) }
                    .failure { e -> runOnUiThread { Toast.makeText(this, e.message, Toast.LENGTH_SHORT).show() } }
        }
        findViewById<View>(R.id.blocked).setOnClickListener { startActivity(Intent(this, BlockedListActivity::class.java)) }
        findViewById<View>(R.id.security).setOnClickListener { DialogSDK.get().openSecuritySettings(this) }
        findViewById<View>(R.id.feedback).setOnClickListener { startActivity(Intent(this, FeedbackActivity::class.java)) }
    }

    override fun onDestroy() {
        binder.unbindAll()
        super.onDestroy()
    }
}
