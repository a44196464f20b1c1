/*
 * Predicate that passes a set of video renderers only when it holds at least one, dropping empty
 * sets from a stream.
 */
package im.dlg.sdk.controllers.calls

import im.dlg.sdk.core.calls2.VideoTrackRenderer
import io.reactivex.functions.Predicate

object NonEmptySetFilter : Predicate<Set<VideoTrackRenderer>> {
    override fun test(t: Set<VideoTrackRenderer>): Boolean {
        return hasParticipants(t)
    }

    private fun hasParticipants(t: Set<VideoTrackRenderer>) = t.isNotEmpty()
}
