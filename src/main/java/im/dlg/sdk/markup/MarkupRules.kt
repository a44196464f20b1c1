package im.dlg.sdk.markup

import android.graphics.Typeface
import android.text.style.CharacterStyle
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import im.dlg.sdk.e.parser.Range
import im.dlg.sdk.e.parser.Rule
import im.dlg.sdk.e.parser.RuleParser
import im.dlg.sdk.e.spans.CodePreviewSpan
import im.dlg.sdk.e.spans.SpanNode
import im.dlg.sdk.e.spans.StyledSpanNode
import im.dlg.sdk.e.spans.TextSpanNode
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * The markup of message texts: *bold* is **text**, italic _text_, strikethrough ~~text~~, code
 * `text` (monospace), a code block ```text``` is a link that opens it in full (CodePreviewSpan);
 * everything else is plain text.
 */
object MarkupRules {

    /** The style rules, each anchored at the start of what is left to parse. */
    fun createBaseRules(): List<Rule<RenderContext, SpanNode<RenderContext>>> = listOf(
        CodeBlockRule(),
        styleRule("^`([^`]+?)`") { TypefaceSpan("monospace") },
        styleRule("^\\*\\*([\\s\\S]+?)\\*\\*") { StyleSpan(Typeface.BOLD) },
        styleRule("^_([\\s\\S]+?)_") { StyleSpan(Typeface.ITALIC) },
        styleRule("^~~([\\s\\S]+?)~~") { StrikethroughSpan() }
    )

    /** The plain text rule; it must come after the style rules, for it matches any text. */
    fun createRules(): List<Rule<RenderContext, SpanNode<RenderContext>>> = listOf(TextRule())

    private fun styleRule(regex: String, style: () -> CharacterStyle): Rule<RenderContext, SpanNode<RenderContext>> =
        StyleRule(Pattern.compile(regex), style)

    private class StyleRule(pattern: Pattern, private val style: () -> CharacterStyle) :
        Rule<RenderContext, SpanNode<RenderContext>>(pattern, true) {

        override fun buildRange(matcher: Matcher, parser: RuleParser<RenderContext, in SpanNode<RenderContext>>, simplify: Boolean): Range<RenderContext, SpanNode<RenderContext>> =
            Range.createRange(StyledSpanNode(listOf(style())), matcher.start(1), matcher.end(1))
    }

    private class CodeBlockRule : Rule<RenderContext, SpanNode<RenderContext>>(Pattern.compile("^```([\\s\\S]+?)```"), true) {

        override fun buildRange(matcher: Matcher, parser: RuleParser<RenderContext, in SpanNode<RenderContext>>, simplify: Boolean): Range<RenderContext, SpanNode<RenderContext>> =
            Range.createFullRange(CodePreviewSpan(matcher.group(0)))
    }

    // the first character whatever it is (a lone markup character is text), then all up to the next markup character
    private class TextRule : Rule<RenderContext, SpanNode<RenderContext>>(Pattern.compile("^[\\s\\S][^*_~`]*"), true) {

        override fun buildRange(matcher: Matcher, parser: RuleParser<RenderContext, in SpanNode<RenderContext>>, simplify: Boolean): Range<RenderContext, SpanNode<RenderContext>> =
            Range.createFullRange(TextSpanNode(matcher.group(0), null))
    }
}
