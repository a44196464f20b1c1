package im.dlg.sdk.e.parser

import im.dlg.sdk.e.spans.SpanNode
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Parsing rule instance
 *
 * @param <T> type of found element
 */
abstract class Rule<R, T : SpanNode<R>> {

    /**
     * One Matcher is reused for every call. A returned Matcher is valid only until the next match
     * on this rule, and one rule must not match on two threads at once.
     */
    private val matcher: Matcher
    /**
     * When the parser runs with simple = true, only standalone rules are tried.
     */
    val isStandalone: Boolean

    /**
     * Starts on empty input. match resets it to the real source.
     */
    constructor(pattern: Pattern, isStandalone: Boolean) : this(pattern.matcher(""), isStandalone)

    constructor(matcher: Matcher, isStandalone: Boolean) {
        this.matcher = matcher
        this.isStandalone = isStandalone
    }


    /**
     * Find next token matcher in `inspectionSource`
     */
    open fun match(inspectionSource: CharSequence, previousGroup: String?): Matcher? {
        // The default ignores previousGroup. The search is unanchored, so the first match anywhere
        // in the source counts.
        matcher.reset(inspectionSource)

        return if (!matcher.find()) null else matcher
    }

    /**
     * Create range from matched `matcher`
     *
     * @param matcher  instance of `Matcher` maybe changed
     * @param parser   parser to process creating instances
     * @param simplify flag for simplified parsing, passed through from the parser
     * @return new range instance
     */
    abstract fun buildRange(matcher: Matcher, parser: RuleParser<R, in T>, simplify: Boolean): Range<R, T>
}
