/*
 * Maps a set of video renderers to true when any renders a screen share source; an empty set gives
 * false.
 */
package im.dlg.sdk.controllers.calls

import im.dlg.sdk.core.calls2.VideoSourceType
import im.dlg.sdk.core.calls2.VideoTrackRenderer
import io.reactivex.functions.Function

object ScreenShareSetMapper : Function<Set<VideoTrackRenderer>, Boolean> {
    override fun apply(t: Set<VideoTrackRenderer>): Boolean {
        return hasScreenShare(t)
    }

    private fun hasScreenShare(t: Set<VideoTrackRenderer>): Boolean {
        return t.any { it.renderType == VideoSourceType.SCREEN_SHARE }
    }
}
