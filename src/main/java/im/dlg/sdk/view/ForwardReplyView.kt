/*
 * Renders the messages attached to a chat message, either forwarded or replied to, as a vertical
 * stack of inflated rows. setAttach is the entry point. It clears the children, copies the
 * attachment's messages into the messages field, sets peer to the forward's source peer (or to
 * null for replies) and then calls addReplyViews or addForwardViews. Both builders fill each row
 * through the shared helpers bindFromLabel, bindSenderName and bindContent. Those helpers read
 * peer, so peer must be assigned before a builder runs. Reply rows are stacked in reverse list
 * order with dividers between them, while forward rows are appended in list order.
 */
package im.dlg.sdk.view

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder

import im.dlg.core.entity.Message
import im.dlg.core.entity.Peer
import im.dlg.core.entity.PeerType
import im.dlg.core.entity.content.ContactContent
import im.dlg.core.entity.content.DocumentContent
import im.dlg.core.entity.content.FileRemoteSource
import im.dlg.core.entity.content.LocationContent
import im.dlg.core.entity.content.PhotoContent
import im.dlg.core.entity.content.ServiceContent
import im.dlg.core.entity.content.StickerContent
import im.dlg.core.entity.content.TextContent
import im.dlg.core.entity.content.VoiceContent
import im.dlg.core.viewmodel.GroupVM
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.Style
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.controllers.conversation.binders.StickerBinder
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.util.ColorFilterPostprocessor
import im.dlg.sdk.util.DateFormatter
import im.dlg.sdk.util.DisplayUtils
import im.dlg.sdk.util.LocationHelper
import im.dlg.sdk.util.MessageTextHelper
import im.dlg.sdk.util.PlayerWidget
import im.dlg.sdk.util.getDimensionPixels
import im.dlg.sdk.util.groups
import im.dlg.sdk.util.messenger
import im.dlg.sdk.view.emoji.stickers.StickerView

/**
 * Виджет отображения форвардов/ответов на сообщение
 */
class ForwardReplyView : LinearLayout {

    /**
     * Stored by setPreprocessed, and neither the builders nor the helpers below read it.
     */
    protected var preprocessedData: PreprocessedData? = null
    /**
     * Source peer of a forward, or null for replies. bindFromLabel and bindSenderName read it to
     * decide whether group labels and a group name apply.
     */
    private var peer: Peer? = null
    /**
     * Copy of the attachment's messages, rebuilt on each setAttach call; the builders iterate it
     * and compare each index with its size.
     */
    private var messages: List<Message> = emptyList()

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initView()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes) {
        initView()
    }

    /**
     * Every constructor calls this, so the children always stack top to bottom whatever the XML
     * says.
     */
    private fun initView() {
        orientation = LinearLayout.VERTICAL
    }

    fun setPreprocessed(preprocessedData: PreprocessedData) {
        this.preprocessedData = preprocessedData
    }

    /**
     * Only a non-null attachment rebuilds the children. A null one resets the message list and
     * returns before removeAllViews.
     */
    fun setAttach(attach: Message.AttachmentState?) {
        if (attach == null) {
            messages = emptyList()
            return
        }

        removeAllViews()
        val ma = ArrayList<Message>()

        // The two branches differ only in the peer they record and the builder they call. A reply
        // row never gets the group labels, because peer is null.
        when (attach) {
            is Message.AttachmentState.ListAttachment -> {
                // replies come from this chat: no group of an earlier forward
                peer = null
                ma.addAll(attach.messages)
                messages = ma
                addReplyViews()
            }
            is Message.AttachmentState.PeerAttachment -> {
                // This must be set before addForwardViews, since bindFromLabel and bindSenderName
                // resolve the group from it.
                peer = attach.peer
                ma.addAll(attach.messages)
                messages = ma
                addForwardViews()
            }
        }
    }

    /**
     * Builds one reply row per message from layout_reply and inserts it at index 0, so the last
     * message in the list ends up on top.
     */
    private fun addReplyViews() {
        messages.forEachIndexed { index, m ->
            val view = View.inflate(context, R.layout.layout_reply, null)

            val group = view.findViewById<TextView>(R.id.reply_group)
            val groupFrom = view.findViewById<TextView>(R.id.reply_group_from)
            bindFromLabel(group, groupFrom)

            val fwdName = view.findViewById<DraweeTextView>(R.id.reply_name)
            bindSenderName(m, fwdName, R.drawable.ic_reply)

            val fwdContent = view.findViewById<FrameLayout>(R.id.reply_content)
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            bindContent(m, fwdContent, lp)

            val fwdDate = view.findViewById<TextView>(R.id.reply_date)
            fwdDate.text = "${DateFormatter.formatDate(m.date, true)}  ${DateFormatter.formatTime(m.date)}"

            // The divider is also inserted at index 0 before this row, so it lands between this
            // row and the row added before it. For two messages the children become [row1,
            // divider, row0].
            if (index != 0) {
                addView(DividerView(context), 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
            }

            // Every row except the last message's gets a 2dp top margin. Because insertion is
            // reversed, the topmost child (the last message) has none. With two messages, row1
            // gets 0 and row0 gets 2dp.
            val lp2 = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                topMargin = if (index != messages.size - 1) DisplayUtils.dpToPx(2f) else 0
            }

            // each reply is inserted at the top
            addView(view, 0, lp2)
        }
    }

    /**
     * Builds one forward row per message from layout_forward and appends it, keeping the list
     * order top to bottom with no dividers.
     */
    private fun addForwardViews() {
        messages.forEachIndexed { index, m ->
            val view = View.inflate(context, R.layout.layout_forward, null)

            val group = view.findViewById<TextView>(R.id.forward_group)
            val groupFrom = view.findViewById<TextView>(R.id.forward_group_from)
            bindFromLabel(group, groupFrom)

            val fwdName = view.findViewById<DraweeTextView>(R.id.forward_name)
            bindSenderName(m, fwdName, R.drawable.ic_forward)

            val fwdContent = view.findViewById<FrameLayout>(R.id.forward_content)
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            bindContent(m, fwdContent, lp)

            val fwdDate = view.findViewById<TextView>(R.id.forward_date)
            fwdDate.text = "${DateFormatter.formatDate(m.date, true)}  ${DateFormatter.formatTime(m.date)}"

            // Each row except the final one gets a 2dp bottom margin, so the spacing falls between
            // rows and never below the last one.
            val lp2 = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = if (index != messages.size - 1) DisplayUtils.dpToPx(2f) else 0
            }

            addView(view, lp2)
        }
    }

    /**
     * Shows the "from group" pair of labels only for a forward whose peer is a group with a
     * non-zero id; otherwise both labels are GONE.
     */
    fun bindFromLabel(from: TextView, fromText: TextView) {
        val peer = peer
        // A null peer, a zero id or a non-group peer type all count as not a group, so replies and
        // private-chat forwards hide the labels.
        val isGroup = peer != null && peer?.peerId != 0 && peer?.peerType == PeerType.GROUP
        if (isGroup) {
            from.visibility = View.VISIBLE
            fromText.visibility = View.VISIBLE
            val groupId = peer?.peerId ?: 0
            if (groupId != 0) {
                // The name and the click handler are set only when the group is found. The click
                // opens that group's conversation through ConversationIntents.groupIntent.
                val group: GroupVM? = groups().get(groupId)
                if (group != null) {
                    from.text = group.name.get()
                    from.setOnClickListener { context.startActivity(ConversationIntents.groupIntent(groupId, true, context)) }
                }
            }
        } else {
            from.visibility = View.GONE
            fromText.visibility = View.GONE
        }
    }

    /**
     * Resolves the sender's display name, colors it per sender, makes it open the sender's
     * profile, and draws the given icon tinted to the style's icon color at its left.
     */
    fun bindSenderName(m: Message, textView: DraweeTextView, icon: Int) {
        var name: String? = null
        val senderId = m.senderId
        // A forward from a group with senderId 0 is shown under the group's name. Every other case
        // looks the sender up among users and may find no name.
        if (peer != null && peer?.peerType == PeerType.GROUP && senderId == 0) {
            name = groups().get(peer!!.peerId).name.get()
        } else {
            name = messenger().users?.get(senderId)?.name?.get()
        }

        // When no name resolves, the text view is left untouched, with no text, click handler or
        // icon.
        if (name != null) {
            val span = SpannableString(name)
            val colors = Style.getNameColors(context)
            // Picks a stable color per sender. For example, senderId -7 with 5 name colors gives 7
            // % 5 = 2, the third color.
            val color = colors[Math.abs(m.senderId) % colors.size]
            span.setSpan(ForegroundColorSpan(color), 0, name.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            textView.text = span
            textView.setOnClickListener { DialogSDK.get().openProfile(context, m.senderId) }
            // The icon is a resource image loaded through Fresco, with a ColorFilterPostprocessor
            // applying the style's iconColor.
            val imageRequestBuilder = ImageRequestBuilder.newBuilderWithResourceId(icon)
            val imageRequest = imageRequestBuilder
                    .setPostprocessor(ColorFilterPostprocessor(DialogSDK.get().style.iconColor, imageRequestBuilder.sourceUri))
                    .build()
            val controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .build()
            // The compound icon is drawn in a fixed 15dp by 12dp box.
            val rect = Rect(0, 0, DisplayUtils.dpToPx(15f), DisplayUtils.dpToPx(12f))

            textView.bindCompoundController(DraweeTextView.Position.LEFT, rect, controller).applyCompoundDrawables()
        }
    }

    /**
     * Adds a view for the message's content type to the row's content frame. Content types without
     * a branch leave the frame empty.
     */
    private fun bindContent(message: Message, layout: FrameLayout, lp: FrameLayout.LayoutParams) {
        val content = message.content

        when (content) {
            is TextContent -> {
                val view = TextView(context)
                val spanned = MessageTextHelper.toSpannable(content, context)
                view.setTextColor(DialogSDK.get().style.mainTextColor)
                // The spannable from MessageTextHelper is preferred; the raw text is used only
                // when it returns null.
                if (spanned != null) {
                    view.text = spanned
                } else {
                    view.text = content.text
                }
                view.setLinksClickable(true)
                view.movementMethod = LinkMovementMethod.getInstance()
                view.autoLinkMask = (Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS or Linkify.MAP_ADDRESSES)
                layout.addView(view, lp)
            }
            is LocationContent -> {
                val imageView = ImageView(context)
                val padding = context.getDimensionPixels(R.dimen.sticker_padding)
                imageView.setPadding(padding, padding, padding, padding)
                // Tapping the static map opens the location's latitude and longitude through
                // LocationHelper.
                imageView.setOnClickListener {
                    val geo = Pair(content.latitude, content.longitude)
                    LocationHelper.showLocation(geo, imageView.context)
                }
                LocationHelper.loadStaticMap(context, content, imageView)
                val w = resources.getDimensionPixelSize(R.dimen.chat_location_map_width)
                val h = resources.getDimensionPixelSize(R.dimen.chat_location_map_height)
                // The map uses fixed width and height dimensions instead of the shared
                // match-parent params.
                layout.addView(imageView, LinearLayout.LayoutParams(w, h))
            }
            is VoiceContent -> {
                val widget = PlayerWidget(context)
                // Puts the player in embedded mode before its view is added and bound.
                widget.setEmbedded(true)
                layout.addView(widget.view, lp)
                widget.bind(true, content, message)
            }
            is ContactContent -> {
                val view = ContactView(context)
                view.setContactContent(message)
                view.setOnClickListener { view.showContactActions(message) }
                layout.addView(view, lp)
            }
            is DocumentContent -> {
                // Documents and photos are shown only when their source is a FileRemoteSource; any
                // other source adds nothing.
                val source = content.source
                if (source is FileRemoteSource) {
                    // PhotoContent is checked first, so photos get PhotoVideoView and only other
                    // documents fall through to DocView.
                    if (content is PhotoContent) {
                        val view = PhotoVideoView(context)
                        view.bind(message, true)
                        layout.addView(view, lp)
                    } else {
                        if (content is DocumentContent) {
                            val view = DocView(context)
                            view.bindMessage(message, true)
                            // Opening the document casts the view's context to Activity, so this
                            // row must live in an Activity context.
                            view.setOnClickListener { view.openDocument(view.context as Activity, message) }
                            layout.addView(view)
                        }
                    }
                }
            }
            is StickerContent -> {
                val view = StickerView(context)
                layout.addView(view, lp)
                // The sticker is bound to its 512 image with the size 512, after the view has been
                // attached to the frame.
                view.bind(content.image512, 512)
            }
            is ServiceContent -> {
                val view = TextView(context)
                // Service messages are shown as plain text with no link handling or style color.
                view.setText(content.text)
                layout.addView(view, lp)
            }
        }
    }
}
