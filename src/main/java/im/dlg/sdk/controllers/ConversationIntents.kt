package im.dlg.sdk.controllers

import android.content.Context
import android.content.Intent
import im.dlg.core.entity.Peer
import im.dlg.sdk.controllers.contacts.ContactsActivity
import im.dlg.sdk.controllers.conversation.ChatActivity

/**
 * Intents that open conversations.
 */
object ConversationIntents {

    /** The conversation with peer; with compose, the message field is focused at once. */
    @JvmStatic
    fun createIntent(peer: Peer, compose: Boolean, context: Context): Intent {
        val intent = Intent(context, ChatActivity::class.java)
        intent.putExtra("chat_peer", peer.uniqueId)
        intent.putExtra("compose", compose)
        return intent
    }

    /** Picks a contact to write (or call) to. */
    @JvmStatic
    fun createIntent(context: Context): Intent = Intent(context, ContactsActivity::class.java)

    @JvmStatic
    fun createNewMessageIntent(context: Context): Intent = createIntent(context)
}
