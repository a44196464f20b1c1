package im.dlg.sdk.controllers.group

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import im.dlg.sdk.R
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.util.DeepLinkHandler
import im.dlg.sdk.util.Messengers

/**
 * Opens a link of the messenger: "resolve?shortname=NAME" opens the chat of the user or group with
 * that short name, "join?token=TOKEN" joins the group of the invite link and opens its chat.
 */
class DeepLinkActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent.data
        if (data == null || (data.host != "resolve" && data.host != "join")) {
            finish()
            return
        }
        // A window-less activity has to finish before it resumes: the answer opens the chat from the application.
        val app = applicationContext
        DeepLinkHandler(data)
                .onMessage { peer ->
                    app.startActivity(ConversationIntents.createIntent(peer, false, app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                .onText { token ->
                    Messengers.messenger().joinGroupByLink(token)
                            .then { groupId ->
                                app.startActivity(ConversationIntents.groupIntent(groupId, false, app).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            }
                            .failure {
                                Handler(Looper.getMainLooper()).post {
                                    Toast.makeText(app, R.string.join_group_error, Toast.LENGTH_SHORT).show()
                                }
                            }
                }
                .handle()
        finish()
    }
}
