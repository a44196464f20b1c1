/*
 * Turns message text into styled Spannable text and decides whether a message counts as stuck.
 * buildSpannable builds a parser from the base and extra markup rules. splitAndLink then cuts the
 * string around URL matches, renders markup only in the text between them and appends each URL
 * unchanged, so markup rules never touch link text. toSpannable runs Linkify over the joined
 * result to make web URLs, email addresses and phone numbers clickable. isStuck checks the message
 * state and creation time against a three-minute window.
 */
package im.dlg.sdk.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.util.Linkify
import im.dlg.core.entity.Message
import im.dlg.core.entity.MessageState
import im.dlg.core.entity.content.TextContent
import im.dlg.sdk.markup.MarkupRenderer
import im.dlg.sdk.markup.MarkupRules
import im.dlg.sdk.markup.RenderContext
import im.dlg.sdk.e.spans.SpanNode as Node
import im.dlg.sdk.e.parser.RuleParser as Parser

object MessageTextHelper {
    fun toSpannable(text: TextContent, context: Context): Spannable {
        val s = text.text
        return buildSpannable(s, context).apply { Linkify.addLinks(this, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS) }
    }

    @JvmStatic
    fun buildSpannable(string: String, context: Context): SpannableStringBuilder {
        // A new parser is built on every call, with the base rules added before the extra rules.
        val parser = Parser<RenderContext, Node<RenderContext>>()
            .addRules(MarkupRules.createBaseRules())
            .addRules(MarkupRules.createRules())

        val spannableStringBuilder = SpannableStringBuilder()

        splitAndLink(string, parser, context).forEach {
            spannableStringBuilder.append(it)
        }

        return spannableStringBuilder
    }

    private fun splitAndLink(s: String, parser: Parser<RenderContext, Node<RenderContext>>, context: Context): List<CharSequence> {

        // The split and the matcher use the same pattern, so the n-th match found in the loop is
        // the URL that followed the n-th split piece.
        val splitTokens = LinkPatterns.getUrlPattern()
            .split(s)

        val matcher = LinkPatterns.getUrlPattern()
            .toPattern()
            .matcher(s)


        val result = ArrayList<CharSequence>(splitTokens.size)

        for (split in splitTokens) {
            val next = if (matcher.find()) {
                val start = matcher.start(0)
                val end = matcher.end(0)
                val url = s.substring(start, end)
                (if (split.isEmpty()) url else SpannableStringBuilder()
                    .append(MarkupRenderer.render(split, parser, RenderContext(context)))
                    .append(url))
            } else {
                MarkupRenderer.render(split, parser, RenderContext(context))
            }
            result.add(next)
        }


        return result
    }

    /**
     * Returns true if the message is in error state, or is still pending past the 3 minute timeout
     */
    fun isStuck(message: Message?): Boolean {
        if (message == null) {
            return false
        }
        if (message.state == MessageState.ERROR) {
            return true
        }

        val creationDate = message.date
        // 3 * 60 * 1000 = 180000 ms, computed as an Int and then widened to Long; message.date is
        // compared against epoch milliseconds.
        val nowMinus3minutes = java.lang.System.currentTimeMillis() - (3 * 60 * 1000).toLong()
        // The comparison is strict: a pending message created 180001 ms ago is stuck, while one
        // created exactly 180000 ms ago is not.
        return message.state == MessageState.PENDING && (creationDate < nowMinus3minutes)
    }
}
