/*
 * Feeds a RecyclerView with chat messages held in a SortedMessageList ordered newest first, and
 * picks a holder class for each row from the message content. Rows come in from the DisplayList
 * listener, from replaceMessages and addMessage, and from refreshBoundaries. While pendingCheck is
 * set, each bind calls refreshBoundaries to load messages around the bound position, and
 * trimAndInsert merges them in and caps the list size. Read and receive dates from the
 * conversation view model are tracked, so only rows whose status changes are redrawn, and always
 * on the main thread. Selection lives in a map keyed by rid that every bind consults, and release
 * detaches all listeners.
 */
package im.dlg.ui.elegant.views

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.util.SortedListAdapterCallback
import android.util.LongSparseArray
import android.view.ViewGroup
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.CallContent
import im.dlg.core.entity.content.ContactContent
import im.dlg.core.entity.content.DocumentContent
import im.dlg.core.entity.content.LocationContent
import im.dlg.core.entity.content.PhotoContent
import im.dlg.core.entity.content.ServiceContent
import im.dlg.core.entity.content.ServiceContent2
import im.dlg.core.entity.content.StickerContent
import im.dlg.core.entity.content.TextContent
import im.dlg.core.entity.content.UnsupportedContent
import im.dlg.core.entity.content.VideoContent
import im.dlg.core.entity.content.VoiceContent
import im.dlg.runtime.ids.MessageId
import im.dlg.runtime.MainThread
import im.dlg.runtime.eventbus.BusSubscriber
import im.dlg.runtime.eventbus.Event as SdkEvent
import im.dlg.runtime.function.Consumer
import org.json.JSONException
import org.json.JSONObject
import im.dlg.runtime.mvvm.ValueChangedListener
import im.dlg.runtime.mvvm.ValueModel
import im.dlg.runtime.collections.display.DisplayList
import im.dlg.sdk.controllers.conversation.SortedMessageList
import im.dlg.sdk.controllers.fragment.ValueBinder
import im.dlg.sdk.controllers.messages.MessageInfoFormatter
import im.dlg.sdk.util.messenger
import im.dlg.ui.elegant.views.fragments.ChatFragment
import im.dlg.ui.elegant.views.fragments.PendingActionHandler
import im.dlg.ui.elegant.views.messages.BaseMessageHolder
import im.dlg.ui.elegant.views.messages.CallMessageHolder
import im.dlg.ui.elegant.views.messages.ContactMessageHolder
import im.dlg.ui.elegant.views.messages.DeletedMessageHolder
import im.dlg.ui.elegant.views.messages.DocHolder
import im.dlg.ui.elegant.views.messages.LinkPreviewMessageHolder
import im.dlg.ui.elegant.views.messages.LocationMessageHolder
import im.dlg.ui.elegant.views.messages.PhotoVideoMessageHolder
import im.dlg.ui.elegant.views.messages.ServiceMessageHolder
import im.dlg.ui.elegant.views.messages.StickerMessageHolder
import im.dlg.ui.elegant.views.messages.TextMessageHolder
import im.dlg.ui.elegant.views.messages.UnsupportedMessageHolder
import im.dlg.ui.elegant.views.messages.VoiceMessageHolder

class MessagesAdapter(private val displayList: DisplayList<Message>,
                      val messagesFragment: ChatFragment,
                      private val destroyListener: PendingActionHandler) : RecyclerView.Adapter<BaseMessageHolder>(), BusSubscriber {

    private val viewTypeText = 0
    private val viewTypeTextAttachment = 1
    private val viewTypeService = 2
    private val viewTypePhotoVideo = 3
    private val viewTypeSticker = 4
    private val viewTypeVoice = 5
    private val viewTypeDocument = 6
    private val viewTypeContact = 7
    private val viewTypeLocation = 8
    private val viewTypeCall = 9
    private val viewTypeDeleted = 10

    /**
     * Holds the read and receive date bindings so that release can drop both at once.
     */
    private val subscriptions: ValueBinder = ValueBinder()

    var firstDisplayed = -1L

    var lastDisplayed = -1L

    /**
     * Last read date applied to the rows; the read listener compares a new value against it to
     * find which rows changed.
     */
    var readDate = 0L

    var receiveDate = 0L

    val context: Context = messagesFragment.requireActivity()
    /**
     * Selected messages keyed by rid; LongSparseArray keeps keys in ascending order, so copies of
     * it come out sorted by rid.
     */
    val selected = LongSparseArray<Message>()
    var selectionMode: Boolean = false
    /**
     * When true, every bind triggers refreshBoundaries; it is written from outside through
     * setPendingCheck.
     */
    @Volatile
    private var pendingCheck: Boolean = true
    @Volatile
    private var cachedLast: Message? = null
    @Volatile
    private var cachedFirst: Message? = null
    private val messageInfoFormatter: MessageInfoFormatter = MessageInfoFormatter(messagesFragment.peer, messagesFragment.context)

    private lateinit var messagesList: SortedMessageList
    private val displayListListener = object : DisplayList.Listener<Message> {
        override fun onItemsAdded(data: List<Message>) {
            // Additions are moved to the UI thread, and they are dropped if the fragment has no
            // activity; removals and clears below run on the calling thread.
            messagesFragment.activity?.runOnUiThread { messagesList.addAll(data) }
        }

        override fun onItemsRemoved(ids: LongArray) {
            messagesList.removeByIds(ids)
        }

        override fun onCleared() {
            messagesList.clear()
        }
    }

    override fun getItemCount(): Int = messagesList.size()

    fun getItem(i: Int) = messagesList.get(i)

    init {
        messagesList = SortedMessageList(Message::class.java, object : SortedListAdapterCallback<Message>(this) {
            // Example: sortDate 100 against 200 gives -1, which is negated to 1, so the message
            // dated 200 sorts first; two different messages with equal sortDate compare as 0.
            override fun compare(o1: Message, o2: Message): Int {
                var res = 0

                // Newest messages first; the same message compares as equal
                if (o1.rid != o2.rid) {
                    if (o1.sortDate < o2.sortDate) {
                        res = -1
                    } else if (o1.sortDate > o2.sortDate) {
                        res = 1
                    }

                    res = -res
                }

                return res
            }

            override fun areItemsTheSame(item1: Message, item2: Message): Boolean {
                // A match on either rid or messageId counts as the same item, so an update that
                // fills in one id still replaces the row instead of adding one.
                return (item1.rid == item2.rid || item1.messageId == item2.messageId)
            }

            override fun areContentsTheSame(oldItem: Message, newItem: Message): Boolean {
                // Only these fields decide whether a row is rebound; a change to any other field
                // of a message leaves the old view in place.
                return (oldItem.rid == newItem.rid
                        && oldItem.messageState == newItem.messageState
                        && oldItem.reactions == newItem.reactions
                        && oldItem.editDate == newItem.editDate
                        && oldItem.contentVersion == newItem.contentVersion
                        && oldItem.isPinned == newItem.isPinned)
            }
        })

        displayList.addListener(displayListListener)

        val conversationVM = messenger().getConversationVM(messagesFragment.peer)

        readDate = conversationVM.readDate.get()
        receiveDate = conversationVM.receiveDate.get()

        // Seeds the dates from the current values, then rebinds only the rows whose date falls in
        // the range between the old and new read dates.
        subscriptions.bind(conversationVM.readDate, object : ValueChangedListener<Long> {
            override fun onChanged(v: Long?, model: ValueModel<Long>) {
                // Calls from other threads re-post this same call to the main thread, because
                // notifyItemChanged and the list must be touched there.
                if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                    MainThread.post { onChanged(v, model) }
                    return
                }
                val date = readDate
                if (v != null && v == date) {
                    return
                }
                // Rows are walked from the newest. Example: old readDate 100, new 150, row dates
                // 200, 150, 120, 100: 200 is skipped, 150 and 120 are refreshed, and the loop
                // stops at 100.
                for (index in 0 until messagesList.size()) {
                    val message = messagesList.get(index)
                    val mdate = message.date
                    if (readDate + 1 <= mdate && v!! >= mdate) {
                        notifyItemChanged(index)
                    }
                    if (mdate <= readDate) {
                        break
                    }
                }
                readDate = v!!
                return
            }
        })

        // Same walk as the read listener, applied to the receive date.
        subscriptions.bind(conversationVM.receiveDate, object : ValueChangedListener<Long> {
            override fun onChanged(v: Long?, model: ValueModel<Long>) {
                if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                    MainThread.post { onChanged(v, model) }
                    return
                }
                val date = receiveDate
                if (v != null && v == date) {
                    return
                }
                for (index in 0 until messagesList.size()) {
                    val message = messagesList.get(index)
                    val mdate = message.date
                    if (receiveDate + 1 <= mdate && v!! >= mdate) {
                        notifyItemChanged(index)
                    }
                    if (mdate <= receiveDate) {
                        break
                    }
                }
                receiveDate = v!!
                return
            }
        })

    }

    fun setPendingCheck(pendingCheck: Boolean) {
        this.pendingCheck = pendingCheck
    }

    /**
     * An empty list is ignored even with reset, so it never clears the rows.
     */
    fun replaceMessages(messages: List<Message>, reset: Boolean = false) {
        if (messages.isEmpty()) {
            return
        }
        if (reset) {
            // Batching makes the clear and the re-add reach the RecyclerView as one combined
            // change.
            messagesList.beginBatchedUpdates()
            messagesList.clear()
            messagesList.addAll(messages)
            messagesList.endBatchedUpdates()
        } else {
            messagesList.addAll(messages)
        }
    }

    override fun onBindViewHolder(holder: BaseMessageHolder, i: Int) {
        if (pendingCheck) {
            // after the bind: what it loads goes into the list, which must not change while the rows are laid out
            MainThread.post { refreshBoundaries(i) }
        }
        val item = messagesList.get(i)
        bindItem(holder, i, item)
    }

    /**
     * Selection state and the formatted message info are computed again on every bind.
     */
    fun bindItem(holder: BaseMessageHolder, i: Int, item: Message) {
        holder.bind(item, i, isSelected(item), messageInfoFormatter.format(item))
    }

    /**
     * The position is the row just bound; the display list loads around it, using the current
     * newest and oldest messages as anchors.
     */
    private fun refreshBoundaries(position: Int) {
        if (messagesList.size() == 0) return
        val lastMessage = messagesList.get(messagesList.size() - 1)
        val firstMessage = messagesList.get(0)

        // Identity of both ends with the cached pair means nothing new has arrived since the last
        // load that brought results.
        if (lastMessage == cachedLast && firstMessage == cachedFirst) {
            return
        }

        val tuple = displayList.loadAround(position, messagesList.size(), lastMessage, firstMessage)

        // The second result is awaited only after the first has been merged; each non-empty batch
        // updates the cached ends and redraws the two edge rows.
        tuple.first.then(object : Consumer<List<Message>> {
            override fun accept(changes: List<Message>) {
                trimAndInsert(changes, position)
                if (changes.isNotEmpty()) {
                    setCachedLast(lastMessage)
                    setCachedFirst(firstMessage)
                    notifyItemChanged(messagesList.indexOf(lastMessage))
                    notifyItemChanged(messagesList.indexOf(firstMessage))
                }

                tuple.second.then(object : Consumer<List<Message>> {
                    override fun accept(netChanges: List<Message>) {
                        trimAndInsert(netChanges, position)
                        if (netChanges.isNotEmpty()) {
                            setCachedLast(lastMessage)
                            setCachedFirst(firstMessage)
                            notifyItemChanged(messagesList.indexOf(lastMessage))
                            notifyItemChanged(messagesList.indexOf(firstMessage))
                        }
                    }

                })
            }
        })
    }

    /**
     * Does nothing for an empty batch, so onMessagesLoaded runs only when something was added.
     */
    private fun trimAndInsert(list: List<Message>, index: Int) {
        if (!list.isEmpty()) {

            // The trim and the insert run in one batch so the RecyclerView sees a single combined
            // change.
            messagesList.beginBatchedUpdates()
            // Drop items from the side away from the current position when the list grows too large
            if (messagesList.size() > 500) {
                // Example: with 520 rows and index 300, 300 is past 260, so the 50 newest rows at
                // the front are removed; otherwise rows are removed from the oldest end.
                if (index > messagesList.size() / 2) {
                    for (i in 0..49) {
                        messagesList.removeItemAt(0)
                    }
                } else {
                    for (i in itemCount - 1 downTo itemCount - 50 + 1) {
                        messagesList.removeItemAt(i)

                    }
                }
            }
            messagesList.addAll(list)
            messagesList.endBatchedUpdates()

            messagesFragment.onMessagesLoaded()
        }
    }

    /**
     * Each holder gets this adapter and the pending-action handler; any type not matched here,
     * including -1, gets an UnsupportedMessageHolder.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): BaseMessageHolder {

        return when (i) {
            viewTypeText -> TextMessageHolder(this, viewGroup, destroyListener)
            viewTypeTextAttachment -> LinkPreviewMessageHolder(this, viewGroup, destroyListener)
            viewTypeSticker -> StickerMessageHolder(this, viewGroup, destroyListener)
            viewTypeVoice -> VoiceMessageHolder(this, viewGroup, destroyListener)
            viewTypeDocument -> DocHolder(this, viewGroup, destroyListener)
            viewTypeContact -> ContactMessageHolder(this, viewGroup, destroyListener)
            viewTypeLocation -> LocationMessageHolder(this, viewGroup, destroyListener)
            viewTypeService -> ServiceMessageHolder(this, viewGroup, destroyListener)
            viewTypePhotoVideo -> PhotoVideoMessageHolder(this, viewGroup, destroyListener)
            viewTypeDeleted -> DeletedMessageHolder(this, viewGroup, destroyListener)
            viewTypeCall -> CallMessageHolder(this, viewGroup, destroyListener)
            else -> UnsupportedMessageHolder(this, viewGroup, destroyListener)
        }
    }

    /**
     * Selected messages in ascending rid order, as an array.
     */
    fun toArray(): Array<Message>? {
        return getList()?.toTypedArray()
    }

    fun getList(): List<Message>? {
        return toList(selected)
    }

    /**
     * Needs at least one selected message; returns the one with the lowest rid.
     */
    fun getFirstSelected(): Message {
        return selected[selected.keyAt(0)]
    }

    fun isSelected(msg: Message): Boolean {
        if (selected[msg.rid] != null) {
            return true
        }
        return false

    }

    /**
     * Redraws the row so that its holder picks up the new isSelected result.
     */
    fun setSelected(msg: Message, value: Boolean) {
        if (value) {
            selected.put(msg.rid, msg)
        } else {
            selected.remove(msg.rid)
        }

        notifyItemChanged(messagesList.indexOf(msg))
    }

    val selectedCount: Int
        get() = selected.size()

    fun clearSelected() {
        // Each selected row is redrawn before the map is cleared, so the rebinds see them as no
        // longer selected.
        val count = selected.size()
        for (index in 0 until count) {
            val message = selected.valueAt(index)
            notifyItemChanged(messagesList.indexOf(message))
        }
        selected.clear()
    }

    /**
     * Returns null for a null array; otherwise copies the values in key order.
     */
    fun <T> toList(array: LongSparseArray<T>?): List<T>? {

        if (array == null)
            return null

        val result = ArrayList<T>(array!!.size())
        for (index in 0 until array!!.size()) {
            result.add(array!!.valueAt(index))
        }
        return result
    }

    override fun getItemViewType(i: Int): Int {
        // Text with attachments gets the link-preview layout; UnsupportedContent maps to the
        // deleted-message holder; content matched by no branch returns -1.
        val content = messagesList.get(i).content

        if (content is TextContent) {
            return if (content.attachments.size > 0) viewTypeTextAttachment else viewTypeText

        } else if (content is ServiceContent) {
            return viewTypeCall
        } else if (content is ServiceContent2) {
            return viewTypeService
        } else if (content is PhotoContent) {
            return viewTypePhotoVideo
        } else if (content is VideoContent) {
            return viewTypePhotoVideo
        } else if (content is VoiceContent) {
            return viewTypeVoice
        } else if (content is DocumentContent) {
            return viewTypeDocument
        } else if (content is ContactContent) {
            return viewTypeContact
        } else if (content is LocationContent) {
            return viewTypeLocation
        } else if (content is StickerContent) {
            return viewTypeSticker
        } else if (content is UnsupportedContent) {
            return viewTypeDeleted
        } else if (content is CallContent) {
            // The view type comes from the "dataType" field of the JSON payload
            try {
                // When the payload is not valid JSON or has no such field, the exception is
                // swallowed and the method falls through to -1.
                return JSONObject(content.getPayload()).getString("dataType").hashCode()
            } catch (e: JSONException) {
            }
        }

        return -1
    }

    /**
     * Clears per-message state so that a recycled view does not carry over the previous row.
     */
    override fun onViewRecycled(holder: BaseMessageHolder) {
        holder.reset()
    }

    override fun onEvent(event: SdkEvent) {
        when (event.type) {
            "settings_changed" -> {
                // A settings change rebinds every row.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Must be called when the screen goes away; otherwise the view model and the display list keep
     * calling into this adapter.
     */
    fun release() {
        subscriptions.unbindAll()
        displayList.removeListener(displayListListener)
    }

    fun setCachedLast(message: Message?) {
        cachedLast = message
    }

    fun setCachedFirst(message: Message?) {
        cachedFirst = message
    }

    /**
     * Compares ids by building a MessageId from each message's bytes, passes the id as the bind
     * payload, and stops at the first match.
     */
    fun notifyMessageChanged(mid: MessageId) {
        for (index in 0..messagesList.size() - 1) {
            val message = messagesList.get(index)
            if (message.messageId?.let { MessageId(it.toByteArray()) } == mid) {
                notifyItemChanged(index, mid)
                return
            }
        }
    }

    fun addMessage(message: Message) {
        // The row is placed by the comparator, and it replaces an existing row that
        // areItemsTheSame matches.
        messagesList.add(message)
    }

}
