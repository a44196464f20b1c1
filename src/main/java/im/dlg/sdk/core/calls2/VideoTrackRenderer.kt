/*
 * Routes a video track's frames to at most one surface view at a time.
 */
package im.dlg.sdk.core.calls2

import org.webrtc.EglBase
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoSink
import org.webrtc.VideoTrack

open class VideoTrackRenderer(
    val track: VideoTrack,
    val eglContext: EglBase.Context,
    val renderType: VideoSourceType) {

    private var sink: VideoSink? = null

    fun attach(surfaceView: SurfaceViewRenderer) {
        // Unhooks the previous surface first so frames never reach two views.
        sink?.let { track.removeSink(it) }
        sink = surfaceView
        track.addSink(surfaceView)
    }

    fun detach() {
        sink?.let { track.removeSink(it) }
        sink = null
    }
}
