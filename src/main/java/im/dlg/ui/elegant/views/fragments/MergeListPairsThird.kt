/*
 * Joins the pair's two message lists, first then second, and passes the combined list through
 * distinct(), which drops repeated messages.
 */
package im.dlg.ui.elegant.views.fragments

import im.dlg.core.entity.Message
import io.reactivex.functions.Function

private object MergeListPairsThird : Function<Pair<List<Message>, List<Message>>, List<Message>> {

    override fun apply(value: Pair<List<Message>, List<Message>>): List<Message> {
        return (value.first + value.second).distinct()
    }
}
