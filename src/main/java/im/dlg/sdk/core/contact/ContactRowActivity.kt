package im.dlg.sdk.core.contact

import android.app.Activity
import android.os.Bundle
import im.dlg.sdk.controllers.ConversationIntents

/**
 * The "message" row the sync adapter writes into the phone's contacts: the Contacts app views the
 * row's data URI, and this opens the chat with the row's user.
 */
class ContactRowActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val peer = intent.data?.let { ContactSync.findUserByContactUri(this, it) }
        if (peer != null) {
            startActivity(ConversationIntents.createIntent(peer, false, this))
        }
        finish()
    }
}
