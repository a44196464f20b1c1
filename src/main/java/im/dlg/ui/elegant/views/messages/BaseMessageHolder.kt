/*
 * Binds one chat message into a recycled list row: the sender's name and avatar, time with
 * reactions, delivery status, forward or reply previews, date and unread dividers, and selection
 * state. The constructor inflates the row and looks up every view once. After that, each bind call
 * resets the per-message state and fills the row from the Message, the adapter and any
 * preprocessed data. Subclasses supply the message body through bindContent and react to taps
 * through onMessageClick. Clicks are first offered to the adapter's fragment; a touch listener
 * keeps a long press from also firing a click.
 */
package im.dlg.ui.elegant.views.messages

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import im.dlg.core.entity.Avatar
import im.dlg.core.entity.GroupType
import im.dlg.core.entity.Message
import im.dlg.core.entity.MessageState
import im.dlg.core.entity.Peer
import im.dlg.core.entity.PeerType
import im.dlg.core.entity.content.UnsupportedContent
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.runtime.UnsetDate
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.Style
import im.dlg.sdk.controllers.conversation.messages.preprocessor.PreprocessedTextData
import im.dlg.sdk.controllers.conversation.view.ReactionSpan
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.util.DateFormatter
import im.dlg.sdk.util.DisplayUtils
import im.dlg.sdk.util.DrawableUtils
import im.dlg.sdk.util.FontProvider
import im.dlg.sdk.util.AttachmentUtils
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.util.inflateLayout
import im.dlg.sdk.view.AvatarView
import im.dlg.sdk.view.ForwardReplyView
import im.dlg.sdk.view.avatar.AvatarDrawable
import im.dlg.ui.elegant.R
import im.dlg.ui.elegant.views.MessagesAdapter
import im.dlg.ui.elegant.views.TextDivider
import im.dlg.ui.elegant.views.fragments.PendingActionHandler
import java.util.concurrent.atomic.AtomicReference
import kotlin.properties.Delegates

/**
 * Each holder owns one inflated holder_message row; the adapter and its fragment supply selection,
 * read and receive dates, and the handling of taps on messages and peers.
 */
open class BaseMessageHolder(val adapter: MessagesAdapter, parent: ViewGroup, private val destroyListener: PendingActionHandler)
    : RecyclerView.ViewHolder(inflateLayout(adapter.context, R.layout.holder_message, parent, false)),
        View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Set in onLongClick and cleared by the touch listener, so the finger lift that ends a long
     * press is consumed instead of becoming a click.
     */
    private var longClicked = false
    /**
     * Set at the start of bind and nulled by clearMessage; onClick does nothing and onLongClick
     * returns false while it is null.
     */
    protected var currentMessage: Message? = null
        private set
    private var contact: ContactRecord? = null
    /**
     * Reaction text taken from the preprocessed data; bindTime puts it in front of the time
     * string.
     */
    private var reactions: Spannable? = null
    /**
     * True when any ReactionSpan in the reactions is selected; passed to the fragment on long
     * click.
     */
    private var hasSelectedReaction = false

    protected val context: Context = adapter.context
    protected val style = DialogSDK.get().style
    private var flag: Boolean? = false

    /**
     * Decoded once per holder and shown on the avatar only while the message is selected.
     */
    private val checkIcon = BitmapFactory.decodeResource(context.resources, R.drawable.ic_check_circle_white_18dp)
    /**
     * Name palette; bindSender picks an entry from the sender id, so one sender always gets the
     * same color.
     */
    private val textSpanColors = Style.getNameColors(context)
    /**
     * A single animator set per holder, reused by every playHighlight call.
     */
    private val highlightAnimator: AnimatorSet = AnimatorSet()
    private val sentColor = style.sentColor()
    private val deliveredColor = style.deliveredColor()
    private val accentColor = style.accentColor
    private val pendingColor = style.pendingColor()
    private val errorColor = style.errorColor()

    /**
     * Delegates.notNull throws if a view is read before it is assigned; init assigns all of these
     * before any bind.
     */
    protected var time: TextView by Delegates.notNull()
    protected var markEdited: ImageView by Delegates.notNull()
    private var checkButton: RadioButton by Delegates.notNull()
    protected var name: TextView by Delegates.notNull()
    protected var nickname: TextView by Delegates.notNull()
    protected var avatar: AvatarView by Delegates.notNull()
    protected var state: TextView by Delegates.notNull()

    protected var newMessageView: TextDivider by Delegates.notNull()
    protected var messagesDate: TextDivider by Delegates.notNull()
    protected var loadingTop: TextDivider by Delegates.notNull()
    protected var loadingBottom: TextDivider by Delegates.notNull()
    protected var containerTitle: LinearLayout by Delegates.notNull()
    protected var containerAllButAvatar: LinearLayout by Delegates.notNull()
    protected var containerContent: LinearLayout by Delegates.notNull()
    protected var containerMain: LinearLayout by Delegates.notNull()
    protected var containerForward: ForwardReplyView by Delegates.notNull()
    protected var containerReply: ForwardReplyView by Delegates.notNull()

    /**
     * Both run in the constructor, so every notNull view field is set before bind can touch it.
     */
    init {
        initViews(this.itemView)
        initClicks(this.itemView)
    }

    fun getPeer(): Peer = adapter.messagesFragment.peer

    /**
     * Looks the conversation peer up as a group; callers that need a real group check for a group
     * peer first or accept null.
     */
    protected fun group() = Messengers.groups().get(getPeer().peerId.toLong())

    /**
     * Null when the group or its membership is unknown; isPeerInteractive treats null as a member.
     */
    protected fun isGroupMember(): Boolean? = group()?.isMember?.get()

    protected fun initViews(itemView: View) {
        time = itemView.findViewById(R.id.time) as TextView
        time.typeface = FontProvider.regular()

        name = itemView.findViewById(R.id.name) as TextView
        name.typeface = FontProvider.medium()

        nickname = itemView.findViewById(R.id.nickname) as TextView
        nickname.typeface = FontProvider.regular()

        avatar = itemView.findViewById(R.id.avatar) as AvatarView
        state = itemView.findViewById(R.id.state) as TextView
        markEdited = itemView.findViewById(R.id.mark_edited) as ImageView

        messagesDate = itemView.findViewById(R.id.text_divider_date) as TextDivider
        // The date divider takes the style's divider color; the unread divider takes the accent
        // color and a fixed label.
        messagesDate.color = DialogSDK.get().style.dividerColor()
        newMessageView = itemView.findViewById(R.id.text_divider_new_message) as TextDivider
        newMessageView.text = itemView.resources.getString(R.string.unread_messages)
        newMessageView.color = DialogSDK.get().style.accentColor
        // Both loading dividers get the common progress text here; hideLoaders hides them again on
        // every bind.
        loadingTop = itemView.findViewById(R.id.text_divider_loading_top) as TextDivider
        loadingTop.text = itemView.context.getString(R.string.progress_common)
        loadingBottom = itemView.findViewById(R.id.text_divider_loading_bottom) as TextDivider
        loadingBottom.text = itemView.context.getString(R.string.progress_common)
    }

    @SuppressLint("ClickableViewAccessibility")
    protected fun initClicks(itemView: View) {
        containerTitle = itemView.findViewById(R.id.container_title) as LinearLayout
        containerAllButAvatar = itemView.findViewById(R.id.container_all_but_avatar) as LinearLayout
        containerContent = itemView.findViewById(R.id.container_content) as LinearLayout
        containerMain = itemView.findViewById(R.id.container_main) as LinearLayout
        containerForward = itemView.findViewById(R.id.forward_view) as ForwardReplyView
        containerReply = itemView.findViewById(R.id.reply_view) as ForwardReplyView
        // Click and long click on the message body go through the ItemClickListener and
        // ItemLongClickListener wrappers, which are built with this holder.
        containerMain.setOnClickListener(ItemClickListener(itemView, this))
        containerMain.setOnLongClickListener(ItemLongClickListener(itemView, this))
        // Swallow the touch-up that ends a long click so it does not also trigger a click
        containerMain.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP && longClicked) {
                // Returning true consumes the ACTION_UP, so the view never treats the end of a
                // long press as a click.
                longClicked = false
                true
            } else {
                // A new gesture clears the flag, so a stale value from an earlier gesture cannot
                // swallow the next tap.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    longClicked = false
                }
                // Other events go to the view's own handler, which keeps normal click and
                // long-click detection working.
                v.onTouchEvent(event)
            }
        }
    }

    /**
     * The order matters: status and content are bound before the sender, because calcMaxTextWidth
     * measures the time and state views as they were just set.
     */
    open fun bind(message: Message, position: Int, isSelected: Boolean, preprocessedData: PreprocessedData?) {
        val previousMessage = currentMessage
        // True on a first bind or when the holder now shows another message id; passed to
        // bindContent as messageChanged.
        val notSame = previousMessage == null || previousMessage.id != message.id
        currentMessage = message
        // A recycled row may still hold the previous message's previews, so both containers are
        // emptied first.
        containerForward.removeAllViews()
        containerReply.removeAllViews()

        val attachState = message.attachments
        // Previews appear only for messages with attachments and supported content. A forward
        // keeps the original peer with the collected messages; any other attachment shows as a
        // reply list.
        if (attachState != null && message.content !is UnsupportedContent) {
            val attachments = AttachmentUtils.collectMessages(message)
            if (attachState.isForward) {
                val peerAttach = attachState as Message.AttachmentState.PeerAttachment
                val attach = AttachmentUtils.collectMessages(message)
                containerForward.visibility = View.VISIBLE
                containerReply.visibility = View.GONE
                containerForward.setAttach(Message.AttachmentState.PeerAttachment(peerAttach.peer, attach.toList()))
            } else {
                containerForward.visibility = View.GONE
                containerReply.visibility = View.VISIBLE
                containerReply.setAttach(Message.AttachmentState.ListAttachment(attachments.toList()))
            }
        } else {
            containerForward.visibility = View.GONE
            containerReply.visibility = View.GONE
        }

        // Selection is read from the adapter at bind time and drives both the row state and the
        // check icon on the avatar.
        val isSelected = adapter.isSelected(message)
        itemView.isSelected = isSelected
        avatar.checkIconBitmap = if (isSelected) checkIcon else null

        time.text = DateFormatter.formatTime(message.date)
        bindDateDivider(message, position)
        hideLoaders(message, position)

        // The unread divider appears only above the message whose id equals
        // adapter.firstDisplayed, and never in a channel.
        val isChannel = getPeer().type == PeerType.GROUP && group()?.type == GroupType.CHANNEL
        if (isChannel || message.id != adapter.firstDisplayed) {
            newMessageView.visibility = View.GONE
        } else {
            newMessageView.visibility = View.VISIBLE
        }

        // Cleared before reading the preprocessed data, so a recycled holder does not keep the
        // previous message's reactions.
        hasSelectedReaction = false
        reactions = null

        if (preprocessedData != null) {
            reactions = preprocessedData.reactions
            reactions?.let {
                // Scans every ReactionSpan over the whole reaction text; one selected span is
                // enough to set the flag.
                val selectedReactions = it.getSpans(0, it.length, ReactionSpan::class.java)
                hasSelectedReaction = selectedReactions.any { span -> span.isSelected() }
            }
        }

        // Runs after the reactions are set because bindTime reads them.
        bindTime(time)
        bindContent(message, position, notSame, preprocessedData)
        bindSender(message)

        // Shown only for a nonzero editDate later than the send date; an editDate of 0 means the
        // message was never edited.
        markEdited.visibility = if (message.editDate != 0L && message.editDate > message.date) View.VISIBLE else View.GONE

        // The message with id adapter.lastDisplayed flashes once. Setting selectionMode to true
        // before playing keeps later binds from replaying it.
        if (adapter.lastDisplayed == message.id && !adapter.selectionMode) {
            adapter.selectionMode = true
            playHighlight()
        }
    }

    protected open fun bindContent(message: Message, position: Int, messageChanged: Boolean, preprocessedData: PreprocessedData?) {
        bindStatus(message)
    }

    /**
     * Shows the user who sent the message, except when a group message has sender 0; then the
     * group's own name and avatar are shown.
     */
    protected fun bindSender(message: Message) {
        val fileLocation: Avatar?
        val title: String?
        val id: Int
        val senderId = message.senderId

        when {
            getPeer().type != PeerType.GROUP || senderId != 0 -> {
                contact = Messengers.users().get(senderId)
                title = contact?.name?.get()?.trim()
                fileLocation = contact?.avatar?.get()
                id = senderId
                bindPeerClicks(peer = Peer.user(id))
            }
            else -> {
                id = getPeer().peerId
                title = group()?.name?.get()?.trim()
                fileLocation = group()?.avatar?.get()
                bindPeerClicks(peer = Peer.group(id))
            }
        }

        name.text = title
        // Index is abs(senderId) modulo the palette size; for example, sender -7 with 8 colors
        // picks index 7.
        name.setTextColor(textSpanColors[Math.abs(message.senderId) % textSpanColors.size])
        // Depends on the time and state visibility set earlier in bind.
        name.maxWidth = calcMaxTextWidth()

        val avatarDrawable = AvatarDrawable(title.toString(), id, 12.toFloat(), context)

        avatar.setImage(fileLocation, avatarDrawable)
    }

    /**
     * Replaced on every bind so that a recycled avatar opens the current sender and not the
     * previous one.
     */
    private fun bindPeerClicks(peer: Peer) {
        avatar.setOnClickListener { openPeer(peer) }
        avatar.setOnLongClickListener { onPeerLongClick(peer); true }
    }

    /**
     * Fades the row background from the start color to the end color and back over 750 ms. When
     * the animation ends, the selector drawable is restored, because animating backgroundColor
     * replaces the background with a plain color.
     */
    fun playHighlight() {
        val animator = ObjectAnimator.ofObject(containerMain, "backgroundColor", ArgbEvaluator(),
                style.highlightStartColor(),
                style.highlightEndColor(),
                style.highlightStartColor())

        animator?.interpolator = android.support.v4.view.animation.FastOutSlowInInterpolator()
        animator?.duration = 750

        highlightAnimator.play(animator)
        highlightAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                containerMain.background = ContextCompat.getDrawable(context, R.drawable.selector)
            }
        })
        // Gives destroyListener an action that cancels the running highlight.
        destroyListener.runAction { highlightAnimator.cancel() }
        highlightAnimator.start()
    }

    protected fun bindDateDivider(message: Message, position: Int) {
        // The adapter lists newer messages first, so position + 1 is the older neighbour; the last
        // position has no older neighbour.
        val prevMessage: Message? = if (position < adapter.itemCount - 1) adapter.getItem(position + 1) else null

        val forceShowDate = if (prevMessage != null) {
            !DateFormatter.isSameDay(prevMessage.date, message.date)
        } else {
            message.date != UnsetDate.VALUE // the oldest message loaded opens its day
        }

        // For example, an older neighbour from yesterday and this message from today shows today's
        // date above this row.
        if (forceShowDate) {
            messagesDate.visibility = View.VISIBLE
            val date = DateFormatter.formatDate(message.date, false)
            messagesDate.text = date
        } else {
            messagesDate.visibility = View.GONE
        }
    }

    /**
     * Both loading dividers are hidden on every bind.
     */
    protected fun hideLoaders(message: Message, position: Int) {
        loadingTop.visibility = View.GONE
        loadingBottom.visibility = View.GONE
    }

    /**
     * Only the current user's own messages show a status, and never in channels or for unsupported
     * content.
     */
    protected fun bindStatus(message: Message) {
        // The icon is the state view's left compound drawable, tinted in place for each state.
        val stateIcon = state.compoundDrawables[0]

        if (message.senderId != Messengers.myUid()) {
            state.visibility = View.GONE
            return
        }

        val isChannel = getPeer().type == PeerType.GROUP && group()!!.type == GroupType.CHANNEL
        if (isChannel) {
            state.visibility = View.GONE
            return
        }

        val content = message.content
        if (content is UnsupportedContent) {
            state.visibility = View.GONE
            return
        }

        state.visibility = View.VISIBLE

        when (message.state) {
            // A SENT message is compared with the adapter's read and receive dates. With readDate
            // 100, receiveDate 150 and sortDate 120, it is shown as delivered: sent text in the
            // delivered color.
            MessageState.SENT -> if (message.sortDate <= adapter.readDate) {
                state.text = context.getString(R.string.message_status_read)
                state.setTextColor(accentColor)
                DrawableUtils.tint(stateIcon, accentColor)
            } else if (message.sortDate <= adapter.receiveDate) {
                state.text = context.getString(R.string.message_status_sent)
                state.setTextColor(deliveredColor)
                DrawableUtils.tint(stateIcon, deliveredColor)
            } else {
                state.text = context.getString(R.string.message_status_sent)
                state.setTextColor(sentColor)
                DrawableUtils.tint(stateIcon, sentColor)
            }

            MessageState.PENDING -> {
                state.text = context.getString(R.string.message_status_pending)
                state.setTextColor(pendingColor)
                DrawableUtils.tint(stateIcon, pendingColor)
            }

            MessageState.ERROR -> {
                state.text = context.getString(R.string.message_status_error)
                DrawableUtils.tint(stateIcon, errorColor)
            }
            MessageState.REJECTED -> {
                state.text = context.getString(R.string.message_status_rejected)
                DrawableUtils.tint(stateIcon, errorColor)
            }
            // Any state not listed keeps whatever the view already shows.
            MessageState.UNKNOWN -> state.visibility = View.GONE
            else -> {}
        }
    }

    /**
     * Needs currentMessage to be set, which bind does before calling this; without reactions, only
     * the formatted time is shown.
     */
    fun bindTime(time: TextView) {
        val spannable = reactions?.let {
            SpannableStringBuilder(it)
                    .append(DateFormatter.formatTime(currentMessage!!.date)) as Spannable
        }
        time.text = spannable
                ?: DateFormatter.formatTime(currentMessage!!.date)
        // LinkMovementMethod lets clickable spans in the reaction text receive taps.
        time.movementMethod = LinkMovementMethod.getInstance()
    }

    open fun clearMessage() {
        currentMessage = null
    }

    /** Drops what the holder shows of its message when it is recycled. */
    open fun reset() {
        clearMessage()
    }

    /**
     * A peer id of 0 is never opened.
     */
    fun openPeer(peer: Peer) {
        if (peer.peerId != 0) {
            adapter.messagesFragment.openPeer(peer)
        }
    }

    /**
     * The fragment gets a peer long click only while isPeerInteractive holds.
     */
    fun onPeerLongClick(peer: Peer) {
        if (isPeerInteractive()) {
            adapter.messagesFragment.onPeerLongClick(peer)
        }
    }

    /**
     * Returns false only in a group where membership is known and false; unknown membership counts
     * as allowed.
     */
    private fun isPeerInteractive(): Boolean {
        if (getPeer().type == PeerType.GROUP) {
            val isMember = isGroupMember()
            if (isMember != null && !isMember) {
                return false
            }
        }

        return true
    }

    override fun onClick(v: View) {
        val message = currentMessage ?: return

        // The fragment handles the tap first; onMessageClick runs only when handleClick returns
        // false.
        if (adapter.messagesFragment.handleClick(message).not()) {
            onMessageClick(message)
        }
    }

    /**
     * Empty hook for subclasses to handle taps the fragment did not take.
     */
    open fun onMessageClick(currentMessage: Message) {
    }

    override fun onLongClick(v: View?): Boolean {
        // Set before anything else, so the touch listener consumes the following lift even when
        // this method returns false.
        longClicked = true
        val message = currentMessage

        if (isPeerInteractive() && message != null) {
            return adapter.messagesFragment.handleLongClick(message, hasSelectedReaction)
        }

        return false
    }

    /**
     * Returns the screen width minus the row's fixed horizontal space: 1 dp, the main container's
     * padding, the avatar width, the content margins, and the visible time and state views.
     * measure(0, 0) asks each view for its unconstrained width. For example, a 1080 px screen with
     * 400 px taken gives 680 px.
     */
    fun calcMaxTextWidth(): Int {
        var x = DisplayUtils.dpToPx(1.0f) + containerMain.paddingLeft + containerMain.paddingRight + avatar.layoutParams.width
        x += (containerAllButAvatar.layoutParams as ViewGroup.MarginLayoutParams).leftMargin
        x += (containerAllButAvatar.layoutParams as ViewGroup.MarginLayoutParams).rightMargin
        if (time.visibility != View.GONE) {
            time.measure(0, 0)
            val marginLayoutParams = time.layoutParams as ViewGroup.MarginLayoutParams
            x += marginLayoutParams.leftMargin + marginLayoutParams.rightMargin + time.measuredWidth
        }
        if (state.visibility != View.GONE) {
            state.measure(0, 0)
            val marginLayoutParams1 = state.layoutParams as ViewGroup.MarginLayoutParams
            x += marginLayoutParams1.leftMargin + marginLayoutParams1.rightMargin + state.measuredWidth
        }
        return DisplayUtils.screenWidth() - x
    }

    fun isEmojiOnly(data: PreprocessedTextData): Boolean {
        // Uses the processed text if present, otherwise the source; with neither, the result is
        // false.
        val text: String = data.text ?: data.source?.toString() ?: return false

        // Empty text, or text longer than 16 UTF-16 chars, is rejected before the emoji library
        // runs.
        if (text.isEmpty() || text.length > 8 * 2) {
            return false
        }

        // EmojiManager must first confirm that the text holds nothing but emojis.
        if (!com.vdurmont.emoji.EmojiManager.isOnlyEmojis(text)) return false
        // EmojiCounter is given this reference while the text is parsed; the text counts as
        // emoji-only when the value it holds afterwards is at most 3.
        val count = AtomicReference<Int?>(0)
        com.vdurmont.emoji.EmojiParser.parseFromUnicode(text, EmojiCounter(count))
        return count.get()!! <= 3
    }

    companion object
}
