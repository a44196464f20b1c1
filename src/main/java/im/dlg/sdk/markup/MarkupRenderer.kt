package im.dlg.sdk.markup

import android.text.SpannableStringBuilder
import im.dlg.sdk.e.parser.RuleParser
import im.dlg.sdk.e.spans.SpanNode

/**
 * Parses a text with the parser's rules and renders the nodes one after another.
 */
object MarkupRenderer {

    fun <R, T : SpanNode<R>> render(source: CharSequence, parser: RuleParser<R, T>, renderContext: R): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        for (node in parser.tokenize(source, false)) {
            node.render(builder, renderContext)
        }
        return builder
    }
}
