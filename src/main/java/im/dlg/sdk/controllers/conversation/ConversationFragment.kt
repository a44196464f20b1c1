/*
 * Builds the SDK's conversation screen from the chat subject of the peer in the chat_peer
 * argument. A BindedDisplayList feeds a ConversationAdapter in a reversed vertical layout.
 * Position 0 sits at the bottom, and the item at the last position supplies the rid for the next
 * page request. Scrolling near that end asks for a page of 40, guarded by loadingPage and
 * historyEnd. New messages from others send a read mark while the fragment is resumed, and
 * onDestroyView unsubscribes the adapter.
 */
package im.dlg.sdk.controllers.conversation

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import im.dlg.core.entity.Message
import im.dlg.core.entity.Peer
import im.dlg.runtime.generic.mvvm.BindedDisplayList
import im.dlg.sdk.R
import im.dlg.sdk.controllers.fragment.BaseFragment
import im.dlg.sdk.util.messenger
import im.dlg.sdk.util.myUid

/**
 * The SDK's own conversation screen (when the delegate has no chat fragment): the messages in a
 * ConversationAdapter, earlier pages loaded from the server on scroll, read while shown, and a
 * composer that sends texts.
 */
class ConversationFragment : BaseFragment() {

    /**
     * Lazy, so chat_peer is read on first use inside onCreateView; missing arguments throw there.
     */
    private val peer: Peer by lazy { Peer.fromUniqueId(arguments!!.getLong("chat_peer")) }
    private var adapter: ConversationAdapter? = null
    /**
     * loadingPage stops overlapping page requests while one is in flight. historyEnd stops all
     * further requests for this view.
     */
    private var loadingPage = false
    private var historyEnd = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val res = inflater.inflate(R.layout.fragment_conversation, container, false)
        val list = res.findViewById<RecyclerView>(R.id.messages_list)
        val input = res.findViewById<EditText>(R.id.compose_text)
        res.findViewById<View>(R.id.quote_bar).visibility = View.GONE
        val messages = messenger().modules.messagesModule

        val display = BindedDisplayList(messages.getChatSubject(peer), false, "chat")
        val controller = ConversationController(peer, object : ConversationController.MessageDecorator {
            override fun decorate(message: Message): CharSequence? = null
        })
        val conversationAdapter = ConversationAdapter(display, controller, requireContext())
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        list.adapter = conversationAdapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val count = conversationAdapter.itemCount
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // The trigger fires within five items of the far end. With count 60, a last
                // visible position of 55 qualifies (55 >= 55) but 54 does not. count > 0 keeps
                // get(count - 1) off an empty list.
                if (last >= count - 5 && count > 0 && !loadingPage && !historyEnd) {
                    loadingPage = true
                    val oldest = conversationAdapter.sortedList.get(count - 1).rid
                    messages.loadNextPage(peer, oldest, 40).then { next ->
                        historyEnd = next == oldest
                        // Reset on failure as well, so a later scroll can retry.
                        loadingPage = false
                    }.failure { loadingPage = false }
                }
            }
        })
        display.addListener(object : im.dlg.runtime.collections.display.DisplayList.Listener<Message> {
            override fun onItemsAdded(items: List<Message>) {
                // Only other people's messages count, and the newest by date among them is chosen.
                // A batch holding only the user's own messages sends nothing. A batch arriving
                // while the fragment is not resumed is not marked later either.
                val newest = items.filter { it.senderId != myUid() }.maxByOrNull { it.date } ?: return
                if (isResumed) {
                    messages.sendReadState(peer, newest.date)
                }
            }
        })
        display.initialize()
        adapter = conversationAdapter
        messages.loadHistory(peer)

        res.findViewById<View>(R.id.compose_send).setOnClickListener {
            val text = input.text.toString().trim()
            // Input that is blank after trim sends nothing and leaves the field as it is, e.g. "
            // ".
            if (text.isNotEmpty()) {
                messenger().sendMessage(peer, text)
                input.setText("")
            }
        }
        // Skipped on recreation, so content from the intent is not sent a second time after a
        // rotation.
        if (savedInstanceState == null) {
            SharedContentSender.send(requireContext(), peer, arguments)
        }
        return res
    }

    override fun onDestroyView() {
        adapter?.unsubscribe()
        adapter = null
        super.onDestroyView()
    }
}
