/*
 * Joins the pair's two message lists, first then second, and passes the combined list through
 * kotlin.a.i.i.
 */
package im.dlg.ui.elegant.views.fragments

import im.dlg.core.entity.Message
import io.reactivex.functions.Function

private object MergeListPairsSecond : Function<Pair<List<Message>, List<Message>>, List<Message>> {

    override fun apply(value: Pair<List<Message>, List<Message>>): List<Message> {
        return kotlin.a.i.i(value.first + value.second)
    }
}
