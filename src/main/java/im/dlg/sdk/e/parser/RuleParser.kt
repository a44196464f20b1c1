package im.dlg.sdk.e.parser

import im.dlg.sdk.e.spans.SpanNode
import java.util.Stack

/**
 * Tokenizes CharSequence by rules
 *
 * @param <T> type of found element
 */
open class RuleParser<R, T : SpanNode<R>> {
    /**
     * Insertion order is priority. For each range, the first rule that matches wins.
     */
    private val rules = ArrayList<Rule<R, out T>>()

    fun <C : T> addRule(rule: Rule<R, C>): RuleParser<R, T> {
        rules.add(rule)

        return this
    }

    fun <C : T> addRules(rules: Collection<Rule<R, C>>): RuleParser<R, T> {
        for (rule in rules) {
            addRule(rule)
        }

        return this
    }

    /**
     * Tokenizes `sequence` to List<T> instance.
     *
     * @param sequence CharSequence to tokenize
     * @param simple   flag for skipping rules that are not standalone
     * @return List instance with tokenized elements
     */
    fun tokenize(sequence: CharSequence?, simple: Boolean): List<T> {
        // LIFO worklist of ranges still to parse.
        val stack = Stack<Range<R, out T>>()
        val result = ArrayList<T>()
        var prevGroup: String? = null

        // A null or empty sequence yields an empty list.
        if (sequence != null && sequence.isNotEmpty()) {
            // Root range with a null node, so top-level matches go to result.
            stack.add(Range(null, 0, sequence.length))
        }

        while (!stack.isEmpty()) {
            val range = stack.pop()

            if (range.start >= range.end) {
                continue
            }

            // Never null here, since the stack is only seeded for a non-null sequence.
            val rangeSequence = sequence?.subSequence(range.start, range.end) ?: continue
            // Offset of this range in the full sequence, used to make matcher positions absolute.
            var shift = range.start

            // If no rule matches, this range produces no node.
            for (rule in rules) {
                if (simple && !rule.isStandalone) {
                    continue
                }

                // prevGroup is the full text of the previous match in any range.
                val matcher = rule.match(rangeSequence, prevGroup)

                if (matcher != null) {
                    // Absolute end of the match. For example, range start 10 with matcher.end() 4
                    // gives 14.
                    val matchEnd = shift + matcher.end()
                    val madeRange = rule.buildRange(matcher, this, simple)
                    val parent = range.node

                    // A rule may consume text without emitting a node.
                    if (madeRange.node != null) {

                        if (null != parent) {
                            parent.addChild(madeRange.node)
                        } else {
                            result.add(madeRange.node)
                        }
                    }

                    /* There is text left after end of found object */
                    if (matchEnd != range.end) {
                        // Pushed before the inner range so it pops after it. Children are then
                        // added in text order.
                        stack.push(Range.createRange(parent, matchEnd, range.end))
                    }

                    /* Found object doesn't fill range to full span */
                    if (!madeRange.isFullSpan) {
                        // The inner range becomes absolute. Its node is the parent for matches
                        // found inside it.
                        madeRange.shift(shift)
                        stack.push(madeRange)
                    }

                    /* Found object is a closed range */
                    if (madeRange.isClosed) {
                        stack.push(Range.createRange(parent, matchEnd, range.end))
                    }
                    prevGroup = matcher.group(0)

                    break
                }
            }
        }

        return result
    }
}
