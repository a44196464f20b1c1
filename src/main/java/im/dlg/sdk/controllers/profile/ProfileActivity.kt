/*
 * Builds another user's profile from the model that Messengers.users() returns for the uid extra,
 * which is 0 when absent. Name, nick, about, avatar and presence are bound through one Binder, so
 * each view follows its value as it changes, and onDestroy unbinds them all. The buttons open a
 * conversation with the user or start a call through the call module, and tapping the avatar shows
 * it full size.
 */
package im.dlg.sdk.controllers.profile

import android.os.Bundle
import android.view.View
import android.widget.TextView
import im.dlg.core.entity.Peer
import im.dlg.runtime.mvvm.Observer
import im.dlg.sdk.R
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.controllers.fragment.Binder
import im.dlg.sdk.controllers.fragment.preview.ViewAvatarActivity
import im.dlg.sdk.core.modules.calls.callModule
import im.dlg.sdk.profile.PresenceText
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.avatar.AvatarView

/** Screen of the profile of the user given in the "uid" extra; DialogSDK starts it when the delegate offers none. */
class ProfileActivity : BaseActivity() {

    private val binder = Binder()

    override fun getLayoutResId(): Int = R.layout.activity_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uid = intent.getIntExtra("uid", 0)
        val user = Messengers.users().get(uid)
        // The model is taken first and a load is requested after, so the bindings below pick up
        // whatever that load later changes.
        Messengers.users().loadUser(uid)
        val avatar = findViewById<AvatarView>(R.id.avatar)
        avatar.init(0, 48f)
        avatar.setOnClickListener { startActivity(ViewAvatarActivity.viewAvatar(uid, this)) }
        bindText(R.id.name, user.name)
        // Observers may fire off the main thread, hence runOnUiThread; a null nick clears the
        // field, any other is shown with a leading @.
        binder.bind(user.nick, Observer { nick, _ -> runOnUiThread { findViewById<TextView>(R.id.nick).text = nick?.let { "@$it" } ?: "" } })
        bindText(R.id.about, user.about)
        binder.bind(user.avatar, Observer { _, _ -> runOnUiThread { avatar.bind(user) } })
        binder.bind(user.presence, PresenceText(findViewById(R.id.online)))
        findViewById<View>(R.id.message_btn).setOnClickListener {
            startActivity(ConversationIntents.createIntent(Peer.user(uid), true, this))
        }
        findViewById<View>(R.id.call_btn).setOnClickListener {
            Messengers.messenger().callModule.getCallPresenter(Peer.user(uid)).perform(this)
        }
    }

    private fun bindText(id: Int, value: im.dlg.runtime.mvvm.Observable<String>) {
        val view = findViewById<TextView>(id)
        binder.bind(value, Observer { text, _ -> runOnUiThread { view.text = text } })
    }

    override fun onDestroy() {
        binder.unbindAll()
        super.onDestroy()
    }
}
