package im.dlg.sdk.controllers.conversation

import android.os.Bundle
import im.dlg.core.entity.Peer
import im.dlg.core.entity.PeerType
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.activity.BaseActivity

/**
 * One conversation: the delegate's chat fragment (or the SDK's ConversationFragment) for the peer
 * of the extra chat_peer; the intent's other extras (compose, shared text or file, forward) go to
 * the fragment as its arguments.
 */
class ChatActivity : BaseActivity() {

    private val hideTranscriptionListeners = ArrayList<() -> Unit>()

    lateinit var peer: Peer
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        peer = Peer.fromUniqueId(intent.getLongExtra("chat_peer", 0))
        title = when (peer.peerType) {
            PeerType.GROUP -> messenger.getGroup(peer.peerId)?.name?.get()
            else -> messenger.getUser(peer.peerId)?.name?.get()
        }
        if (savedInstanceState == null) {
            val fragment = DialogSDK.get().delegate.getChatFragment(peer, intent.getLongExtra("sort_key", 0))
                    ?: ConversationFragment()
            val arguments = fragment.arguments ?: Bundle()
            intent.extras?.let { arguments.putAll(it) }
            fragment.arguments = arguments
            showFragment(fragment, false)
        }
    }

    /** listener runs once, when the chat stops being shown (it hides an open transcription). */
    fun addOnHideTranscriptionListener(listener: () -> Unit) {
        hideTranscriptionListeners.add(listener)
    }

    override fun onPause() {
        val listeners = ArrayList(hideTranscriptionListeners)
        hideTranscriptionListeners.clear()
        listeners.forEach { it() }
        super.onPause()
    }
}
