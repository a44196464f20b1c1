package im.dlg.sdk.controllers.group

import android.app.Activity
import android.os.Bundle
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
        DeepLinkHandler(data)
                .onMessage { peer ->
                    runOnUiThread {
                        startActivity(ConversationIntents.createIntent(peer, false, this))
                        finish()
                    }
                }
                .onText { token ->
                    Messengers.messenger().joinGroupByLink(token)
                            .then { groupId ->
                                runOnUiThread {
                                    startActivity(ConversationIntents.groupIntent(groupId, false, this))
                                    finish()
                                }
                            }
                            .failure {
                                runOnUiThread {
                                    Toast.makeText(this, R.string.join_group_error, Toast.LENGTH_SHORT).show()
                                    finish()
                                }
                            }
                }
                .handle()
    }
}
