/*
 * Handles the actions of a message notification: a typed reply or a plain mark-as-read for the
 * chat named by the peerId extra. IntentService runs each intent on a worker thread, one at a
 * time. Both actions first mark the chat read up to its dialog's date.
 */
package im.dlg.sdk.notifications

import android.app.IntentService
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.RemoteInput
import im.dlg.core.entity.Message
import im.dlg.core.entity.Peer
import im.dlg.core.modules.messaging.actors.ReadMessages
import im.dlg.sdk.util.Messengers

class ReplyIntentService : IntentService("notificationReply") {

  override fun onHandleIntent(intent: Intent) {
    // A missing extra gives 0, which is still turned into a Peer.
    val peerId = intent.getLongExtra("peerId", 0)
    val peer = Peer.fromUniqueId(peerId)
    when (intent.action) {
      REPLY -> {
        // With no reply bundle or no text under "notify_reply", nothing is marked or sent.
        val remoteInput: Bundle = RemoteInput.getResultsFromIntent(intent) ?: return
        val enteredText = remoteInput.getString("notify_reply") ?: return
        markConversationRead(peer)
        Messengers.messenger().sendMessage(peer, enteredText, null as Message.AttachmentState?)
      }
      // Any other action is ignored.
      MARK_READ -> markConversationRead(peer)
    }
  }

  private fun markConversationRead(peer: Peer) {
    // The chat is read up to its last message; a chat without one sends no read state.
    val dialog = moduleContext.messagesModule.dialogs.getValue(peer.uniqueId)
    val lastReadDate = dialog?.date ?: return

    moduleContext.messagesModule.readActor.send(ReadMessages.ReadState(peer, lastReadDate))
  }

  companion object {
    const val MARK_READ = "im.dlg.sdk.notifications.MARK_READ"
    const val REPLY = "im.dlg.sdk.notifications.REPLY"
    /**
     * Looked up once, when the class is first loaded, and shared by every service instance.
     */
    private val moduleContext = Messengers.messenger().moduleContext
  }
}
