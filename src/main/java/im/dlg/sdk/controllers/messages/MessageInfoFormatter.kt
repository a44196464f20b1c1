/*
 * Turns one message into the data its row draws. Reactions are built first, for every message. A
 * text message then gets its rendered text, and textSpannable is set only when rendering produced
 * at least one span of any type. Any other content gets an empty spannable and only the reactions.
 */
package im.dlg.sdk.controllers.messages

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import im.dlg.core.entity.Message
import im.dlg.core.entity.Peer
import im.dlg.core.entity.content.TextContent
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.conversation.messages.preprocessor.PreprocessedTextData
import im.dlg.sdk.controllers.conversation.view.ReactionSpan
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.util.MessageTextHelper
import im.dlg.sdk.util.Messengers

/**
 * Makes the messages of the chat peer ready for their rows: a text message's text rendered with
 * its markup and links, and every message's reactions (code and count, the current user's own
 * marked).
 */
class MessageInfoFormatter(private val peer: Peer, context: Context?) {

    /**
     * A null context fails here, when the formatter is made, with IllegalArgumentException.
     */
    private val context: Context = requireNotNull(context)

    fun format(message: Message): PreprocessedData {
        val reactions = formatReactions(message)
        val content = message.content
        if (content is TextContent) {
            val rendered = MessageTextHelper.toSpannable(content, context)
            // Any::class.java matches every span type, so a link, a mention and a style each
            // count.
            val hasSpans = rendered.getSpans(0, rendered.length, Any::class.java).isNotEmpty()
            // The message text is passed both as text and as source.
            return PreprocessedTextData(rendered, content.text, content.text, if (hasSpans) rendered else null, reactions)
        }
        return PreprocessedData(SpannableString(""), reactions)
    }

    // " 👍 2  ❤ 1 " with one ReactionSpan over each reaction; null when there is none
    private fun formatReactions(message: Message): Spannable? {
        val reactions = message.reactions
        if (reactions == null || reactions.isEmpty()) {
            return null
        }
        val myUid = Messengers.myUid()
        val accent = DialogSDK.get().style.accentColor
        val builder = SpannableStringBuilder()
        for (reaction in reactions) {
            // A reaction whose users list is null or empty is left out.
            val users = reaction.users ?: emptyList<Int>()
            if (users.isEmpty()) {
                continue
            }
            val start = builder.length
            builder.append(reaction.code).append(' ').append(users.size.toString())
            // selected is true when the current uid is among the reaction's users.
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing over the two spaces appended
            // next.
            builder.setSpan(ReactionSpan(reaction.code, users.contains(myUid), accent), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append("  ")
        }
        // Also null when every reaction was skipped; for example, two reactions with empty user
        // lists leave the builder empty.
        return if (builder.isEmpty()) null else builder
    }
}
