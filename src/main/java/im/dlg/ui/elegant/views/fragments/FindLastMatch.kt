/*
 * Returns the last integer, in iteration order, that satisfies the predicate, or null if none
 * matches.
 */
package im.dlg.ui.elegant.views.fragments

private object FindLastMatch : kotlin.Function2<Iterable<Int>, kotlin.Function1<Int, Boolean>, Int?> {

    override operator fun invoke(items: Iterable<Int>, predicate: (Int) -> Boolean): Int? {
        return items.findLast(predicate)
    }
}
