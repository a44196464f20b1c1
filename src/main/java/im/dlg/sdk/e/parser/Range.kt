/*
 * Holds a stretch of text still to be tokenized, with the node that found it. Full-span ranges
 * keep start and end at 0, while partial ones hold offsets relative to the matched text until
 * shift makes them absolute.
 */
package im.dlg.sdk.e.parser

import im.dlg.sdk.e.spans.SpanNode

/**
 * Instance of range to tokenize by {@link RuleParser}
 *
 * @param <T> type of found element
 */
class Range<R, T : SpanNode<R>> {

    constructor(node: T?, start: Int, end: Int) {
        this.node = node
        this.isFullSpan = false
        this.start = start
        this.end = end
    }

    constructor(node: T?) {
        this.node = node
        this.isFullSpan = true
    }

    val node: T?
    val isFullSpan: Boolean
    var start: Int = 0
        private set

    var end: Int = 0
        private set
    var isClosed: Boolean = false
        private set

    /**
     * Moves both bounds by the same amount, so 2..5 shifted by 10 becomes 12..15.
     */
    fun shift(shift: Int) {
        this.start += shift
        this.end += shift
    }

    companion object Factory {
        fun <R, T : SpanNode<R>> createRange(node: T?, start: Int, end: Int): Range<R, T> = Range(node, start, end)

        fun <R, T : SpanNode<R>> createFullRange(node: T?): Range<R, T> = Range(node)
    }
}
