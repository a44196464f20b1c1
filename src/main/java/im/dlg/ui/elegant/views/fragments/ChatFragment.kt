/*
 * Shows one chat and its composer. newInstance puts the peer's unique id in the arguments, and the
 * lazy peer rebuilds it. onCreateView feeds a BindedDisplayList of the chat into MessagesAdapter
 * inside a reversed list, so position 0 is the newest message. Scrolling toward the top calls
 * loadEarlier. Arriving messages, loaded pages and onResume all call markRead. setQuote sets the
 * reply or edit target, and send consumes it. onPause saves the draft. onDestroyView releases the
 * adapter, and from then on the null adapter stops runAction, markRead, loadEarlier and
 * handleClick.
 */
package im.dlg.ui.elegant.views.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.widget.LinearLayout
import android.widget.Toast
import im.dlg.core.entity.Sticker
import im.dlg.sdk.controllers.conversation.AttachmentSender
import im.dlg.sdk.view.emoji.keyboard.base.EmojiKeyboard
import im.dlg.sdk.view.sticker.StickerGridView
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import im.dlg.core.entity.Message
import im.dlg.core.entity.Peer
import im.dlg.core.entity.PeerType
import im.dlg.core.entity.content.TextContent
import im.dlg.core.messaging.MessagesModule
import im.dlg.runtime.MainThread
import im.dlg.runtime.collections.display.DisplayList
import im.dlg.runtime.generic.mvvm.BindedDisplayList
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.ShareActivity
import im.dlg.sdk.controllers.conversation.SharedContentSender
import im.dlg.sdk.controllers.fragment.BaseFragment
import im.dlg.sdk.core.ScreenshotWatcher
import im.dlg.sdk.core.SharingState
import im.dlg.sdk.notifications.MessageNotifications
import im.dlg.sdk.util.messenger
import im.dlg.sdk.util.myUid
import im.dlg.ui.elegant.R
import im.dlg.ui.elegant.views.MessagesAdapter

/**
 * A conversation: its messages (newest at the bottom; earlier pages load from the server when
 * the list is scrolled to its top), marked read while shown, and the composer that sends a text,
 * a reply to a message, an edit of one or an attachment. A long press on a message offers reply, edit, reactions,
 * forward and deletion.
 */
class ChatFragment : BaseFragment(), PendingActionHandler {

    companion object {
        private const val ARG_PEER = "chat_peer"
        private const val ARG_SORT_KEY = "sort_key"
        /**
         * Number of messages asked for in each loadNextPage call.
         */
        private const val PAGE = 40
        /**
         * Request codes that onActivityResult matches to choose the sender; REQUEST_LOCATION is
         * matched only in onRequestPermissionsResult.
         */
        private const val REQUEST_PHOTO = 1
        private const val REQUEST_DOCUMENT = 2
        private const val REQUEST_VOICE = 3
        private const val REQUEST_CONTACT = 4
        private const val REQUEST_LOCATION = 5
        /**
         * The five reaction codes offered by chooseReaction; the index of the clicked dialog item
         * is used directly in this array.
         */
        private val REACTIONS = arrayOf("\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDE02", "\uD83D\uDE2E", "\uD83D\uDE22")

        @JvmStatic
        fun newInstance(peer: Peer, sortKey: Long): ChatFragment {
            val fragment = ChatFragment()
            fragment.arguments = Bundle().apply {
                putLong(ARG_PEER, peer.uniqueId)
                putLong(ARG_SORT_KEY, sortKey)
            }
            return fragment
        }
    }

    /**
     * Rebuilt from the arguments on first use, so the fragment must be made through newInstance,
     * or the !! throws.
     */
    val peer: Peer by lazy { Peer.fromUniqueId(arguments!!.getLong(ARG_PEER)) }

    /**
     * Looked up again through messenger() on every access.
     */
    private val messages: MessagesModule
        get() = messenger().modules.messagesModule

    /**
     * Both stay null until onCreateView, and adapter is set back to null in onDestroyView; a null
     * adapter is what the other methods read as "no view".
     */
    private var displayList: BindedDisplayList<Message>? = null
    private var adapter: MessagesAdapter? = null
    private lateinit var list: RecyclerView
    private lateinit var input: EditText
    private lateinit var quoteBar: View
    private lateinit var quoteText: TextView

    /**
     * setQuote assigns both from its own arguments, and every caller passes at most one non-null,
     * so a reply and an edit never coexist.
     */
    private var replyTo: Message? = null
    private var editing: Message? = null
    /**
     * loadingPage stops overlapping page requests; historyEnd stops requests for good once the
     * server has nothing older.
     */
    private var loadingPage = false
    private var historyEnd = false
    /**
     * Date of the newest message already reported read, so the same read state is not sent twice.
     */
    private var readSent = 0L
    /**
     * markRead sends only while this is true, between onResume and onPause.
     */
    private var resumed = false
    private var screenshotWatcher: ScreenshotWatcher? = null

    /**
     * markRead is posted to the main thread rather than run inside the list callback.
     */
    private val newMessages = object : DisplayList.Listener<Message> {
        override fun onItemsAdded(items: List<Message>) {
            MainThread.post { markRead() }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val res = inflater.inflate(R.layout.fragment_conversation, container, false)
        list = res.findViewById(R.id.messages_list)
        input = res.findViewById(R.id.compose_text)
        quoteBar = res.findViewById(R.id.quote_bar)
        quoteText = res.findViewById(R.id.quote_text)
        res.findViewById<View>(R.id.quote_cancel).setOnClickListener { setQuote(null, null) }
        res.findViewById<View>(R.id.compose_send).setOnClickListener { send() }
        res.findViewById<View>(R.id.compose_attach).setOnClickListener { chooseAttachment() }

        val display = BindedDisplayList(messages.getChatSubject(peer), false, "chat")
        val messagesAdapter = MessagesAdapter(display, this, this)
        // reverseLayout is true, so item 0 sits at the bottom; markRead treats item 0 as newest
        // and loadEarlier treats the last item as oldest.
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        list.adapter = messagesAdapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // With 100 items, a last visible position of 95 or more requests the earlier page;
                // the guards in loadEarlier keep further scrolling from sending duplicates.
                if (last >= messagesAdapter.itemCount - 5) {
                    loadEarlier()
                }
            }
        })
        messagesAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // a message arriving at the bottom is shown while the bottom is
                if (positionStart == 0 && (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() <= 0) {
                    list.scrollToPosition(0)
                }
            }
        })
        display.addListener(newMessages)
        display.initialize()
        displayList = display
        adapter = messagesAdapter
        // Asks for the chat's history for this peer when the view is built.
        messages.loadHistory(peer)

        // Restores the draft that onPause stored.
        input.setText(messages.getDraft(peer))
        // what the user types is told to the chat's other side as typing
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // count > 0 means characters were inserted; pure deletions report no typing.
                if (count > 0) messenger().modules.typingModule.onTyping(peer)
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        // Shared content in the arguments is sent only on first creation; a recreated fragment has
        // a saved state and does not send it again.
        if (savedInstanceState == null) {
            SharedContentSender.send(requireContext(), peer, arguments)
        }
        return res
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // Marks this chat as the open one; onPause clears it again.
        MessageNotifications.openChat = peer
        markRead()
        // A new watcher is made on each resume and unregistered and dropped in onPause.
        screenshotWatcher = ScreenshotWatcher(requireContext(), messenger()).also { it.currentPeer = peer }
    }

    override fun onPause() {
        resumed = false
        MessageNotifications.openChat = null
        screenshotWatcher?.unregisterObservers()
        screenshotWatcher = null
        // While editing, the input holds the edited message's text, so it is not stored as the
        // draft.
        if (editing == null) {
            messages.setDraft(peer, input.text.toString())
        }
        super.onPause()
    }

    override fun onDestroyView() {
        // Detaches the listener and releases the adapter; the null adapter then turns runAction,
        // markRead and loadEarlier into no-ops.
        displayList?.removeListener(newMessages)
        adapter?.release()
        adapter = null
        super.onDestroyView()
    }

    /** Holders hand their deferred work here; it runs on the main thread while the view lives. */
    override fun runAction(action: () -> Unit) {
        MainThread.post {
            // The check runs when the posted action runs, so an action posted before onDestroyView
            // but run after it is dropped.
            if (adapter != null) {
                action()
            }
        }
    }

    /** Called by the adapter when it has put loaded messages in the list. */
    fun onMessagesLoaded() {
        markRead()
    }

    /** A click on a message while messages are selected selects or unselects it. */
    fun handleClick(message: Message): Boolean {
        // Returns false outside selection mode so the caller handles the click normally;
        // unselecting the last message leaves selection mode.
        val adapter = adapter ?: return false
        if (!adapter.selectionMode) {
            return false
        }
        adapter.setSelected(message, !adapter.isSelected(message))
        if (adapter.selectedCount == 0) {
            adapter.selectionMode = false
        }
        return true
    }

    fun handleLongClick(message: Message, hasSelectedReaction: Boolean): Boolean {
        val context = context ?: return false
        val mine = message.senderId == myUid()
        // Item labels and handlers are kept in one list, so the dialog index "which" picks the
        // matching handler. A server message from someone else gets reply, react, forward and
        // delete-for-me: four items.
        val actions = ArrayList<Pair<Int, () -> Unit>>()
        actions.add(R.string.conversation_reply to { setQuote(message, null) })
        // Only the user's own text messages that are on the server can be edited.
        if (mine && message.content is TextContent && message.isOnServer) {
            actions.add(R.string.conversation_edit to { setQuote(null, message) })
        }
        if (message.isOnServer) {
            actions.add(R.string.conversation_react to { chooseReaction(message) })
            actions.add(R.string.conversation_forward to { forward(message) })
        }
        actions.add(R.string.conversation_delete_for_me to { messages.deleteMessagesForMe(peer, longArrayOf(message.rid)) })
        if (mine) {
            actions.add(R.string.conversation_delete_for_all to { messages.deleteMessages(peer, longArrayOf(message.rid)) })
        }
        AlertDialog.Builder(context)
                .setItems(actions.map { getString(it.first) }.toTypedArray()) { _, which -> actions[which].second() }
                .show()
        return true
    }

    /** The avatar or name of a sender opens its profile. */
    fun openPeer(peer: Peer) {
        // Group peers open group info; every other peer type opens a profile.
        if (peer.peerType == PeerType.GROUP) {
            DialogSDK.get().openGroupInfo(requireContext(), peer.peerId)
        } else {
            DialogSDK.get().openProfile(requireContext(), peer.peerId)
        }
    }

    /** A long press on a sender mentions it in the message being written. */
    fun onPeerLongClick(peer: Peer) {
        // Only private peers are mentioned. The nick is used when non-empty, otherwise the name,
        // and nothing happens if both are missing.
        if (peer.peerType != PeerType.PRIVATE) {
            return
        }
        val user = messenger().getUser(peer.peerId) ?: return
        val name = user.nick.get()?.takeIf { it.isNotEmpty() } ?: user.name.get() ?: return
        // selectionStart is -1 when the field has no cursor, so it is raised to 0 and the mention
        // goes at the start.
        input.text.insert(input.selectionStart.coerceAtLeast(0), "@$name ")
        input.requestFocus()
    }

    /**
     * The attach button's kinds: a photo or a file from the picker, a recording from the sound
     * recorder, a contact card from the contacts app, the device's location, or a sticker.
     */
    private fun chooseAttachment() {
        // The array order fixes the dialog indices that the when below matches: 0 photo, 1
        // document, 2 voice, 3 location, 4 sticker, and the last item, contact, is the else.
        val kinds = arrayOf(R.string.conversation_attach_photo, R.string.conversation_attach_document,
                R.string.conversation_attach_voice, R.string.conversation_attach_location,
                R.string.conversation_attach_sticker, R.string.conversation_attach_contact)
        AlertDialog.Builder(requireContext())
                .setItems(kinds.map { getString(it) }.toTypedArray()) { _, which ->
                    when (which) {
                        0 -> startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PHOTO)
                        1 -> startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                                .addCategory(Intent.CATEGORY_OPENABLE), REQUEST_DOCUMENT)
                        2 -> startActivityForResult(Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), REQUEST_VOICE)
                        3 -> sendLocation()
                        4 -> chooseSticker()
                        else -> startActivityForResult(Intent(Intent.ACTION_GET_CONTENT)
                                .setType(ContactsContract.Contacts.CONTENT_VCARD_TYPE), REQUEST_CONTACT)
                    }
                }
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // Cancelled picks and results without a data URI go to the superclass unhandled.
        if (resultCode != Activity.RESULT_OK || uri == null) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        when (requestCode) {
            REQUEST_PHOTO -> AttachmentSender.sendPhoto(requireContext(), peer, uri)
            REQUEST_DOCUMENT -> AttachmentSender.sendDocument(requireContext(), peer, uri)
            REQUEST_VOICE -> AttachmentSender.sendVoice(requireContext(), peer, uri)
            REQUEST_CONTACT -> AttachmentSender.sendContact(requireContext(), peer, uri)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun sendLocation() {
        // Without the permission it asks and returns; onRequestPermissionsResult calls this method
        // again once the permission is granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
            return
        }
        // A false result means no last location was sent, and a toast says so.
        if (!AttachmentSender.sendLastLocation(requireContext(), peer)) {
            Toast.makeText(context, R.string.conversation_attach_no_location, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // firstOrNull treats an empty result (an interrupted request) as not granted.
        if (requestCode == REQUEST_LOCATION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            sendLocation()
        }
    }

    /** The sticker keyboard in a dialog: a sticker clicked is sent and closes it. */
    private fun chooseSticker() {
        // Declared before the keyboard so the click override can dismiss it; it is assigned only
        // once the dialog is shown.
        var dialog: AlertDialog? = null
        val keyboard = object : EmojiKeyboard(requireContext(), peer) {
            override fun onStickerClicked(sticker: Sticker) {
                super.onStickerClicked(sticker)
                dialog?.dismiss()
            }
        }
        val grid = StickerGridView(requireContext(), keyboard)
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        // The sticker pack indicator row is given the height of one sticker.
        layout.addView(keyboard.stickerIndicatorContainer, ViewGroup.LayoutParams.MATCH_PARENT,
                resources.getDimensionPixelSize(R.dimen.sticker_size))
        layout.addView(grid, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog = AlertDialog.Builder(requireContext()).setView(layout).show()
    }

    private fun chooseReaction(message: Message) {
        val me = myUid()
        AlertDialog.Builder(requireContext())
                .setItems(REACTIONS) { _, which ->
                    val code = REACTIONS[which]
                    // Toggles the reaction: if the user already reacted with this code,
                    // setReaction is called with false to remove it.
                    val chosen = message.reactions.any { it.code == code && it.users.contains(me) }
                    messages.setReaction(peer, message.rid, code, !chosen)
                }
                .show()
    }

    /** Picks the chat to forward to (ShareActivity); the picked chat sends it (SharedContentSender). */
    private fun forward(message: Message) {
        // SharingState holds the message while ShareActivity picks the target chat.
        SharingState.startForwarding(listOf(message))
        startActivity(Intent(context, ShareActivity::class.java).putExtra(SharedContentSender.EXTRA_FORWARD, true))
    }

    private fun setQuote(reply: Message?, edit: Message?) {
        // Switching from one edit to another does not clear here, because the new edit's text
        // replaces the input below.
        if (editing != null && edit == null) {
            // leaving an edit drops its text
            input.setText("")
        }
        replyTo = reply
        editing = edit
        val quoted = reply ?: edit
        if (quoted == null) {
            quoteBar.visibility = View.GONE
            return
        }
        quoteBar.visibility = View.VISIBLE
        // Quoted messages that are not text show an empty quote.
        val text = (quoted.content as? TextContent)?.text ?: ""
        quoteText.text = getString(if (edit != null) R.string.conversation_editing else R.string.conversation_replying, text)
        if (edit != null) {
            input.setText(text)
            input.setSelection(text.length)
        }
        input.requestFocus()
    }

    private fun send() {
        // Input that is blank after trimming sends nothing.
        val text = input.text.toString().trim()
        if (text.isEmpty()) {
            return
        }
        val edit = editing
        // An edit takes precedence; a reply is sent with the quoted message as a ListAttachment.
        if (edit != null) {
            messages.editText(peer, edit.rid, text)
        } else {
            val reply = replyTo
            messenger().sendMessage(peer, text, if (reply != null) Message.AttachmentState.ListAttachment(listOf(reply)) else null)
        }
        // After sending, the input, the stored draft and the quote are cleared, and the list
        // returns to the newest message.
        input.setText("")
        messages.setDraft(peer, "")
        setQuote(null, null)
        list.scrollToPosition(0)
    }

    /** Loads the server's page before the oldest message shown, unless one is loading or all are. */
    private fun loadEarlier() {
        val adapter = adapter ?: return
        // An empty list has no oldest rid to page from.
        if (loadingPage || historyEnd || adapter.itemCount == 0) {
            return
        }
        loadingPage = true
        // The last adapter item is the oldest, because the list is reversed.
        val oldest = adapter.getItem(adapter.itemCount - 1).rid
        messages.loadNextPage(peer, oldest, PAGE).then { next ->
            historyEnd = next == oldest
            loadingPage = false
        }.failure {
            loadingPage = false
        }
    }

    /** While shown, the chat is read up to its newest message from the other side. */
    private fun markRead() {
        val adapter = adapter ?: return
        if (!resumed || adapter.itemCount == 0) {
            return
        }
        val newest = adapter.getItem(0)
        // Only messages from the other side count. With readSent at 1000 and a newest date of
        // 1500, 1500 is sent and stored; a later call with the same newest message sends nothing.
        if (newest.senderId != myUid() && newest.date > readSent) {
            readSent = newest.date
            messages.sendReadState(peer, newest.date)
        }
    }
}
