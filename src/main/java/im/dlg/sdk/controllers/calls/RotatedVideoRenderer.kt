/*
 * A WebRTC surface renderer that keeps the displayed frame size after rotation and calls a
 * listener when the incoming size or rotation changes. Callers read rotatedFrameWidth and
 * rotatedFrameHeight from that callback; both stay -1 until the first frame size arrives.
 */
package im.dlg.sdk.controllers.calls

import android.content.Context
import org.webrtc.SurfaceViewRenderer

class RotatedVideoRenderer(context: Context,
                           private val resolutionChangeListener: () -> Unit) : SurfaceViewRenderer(context) {
    var rotatedFrameWidth = -1
    var rotatedFrameHeight = -1

    private var frameWidth = -1
    private var frameHeight = -1
    private var frameRotation = -1

    override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
        // Only a real change updates the fields and calls the listener. Any rotation other than 0
        // or 180 swaps the sides, e.g. 640x480 at 90 gives 480 wide by 640 high.
        if (frameHeight != videoHeight ||
                frameWidth != videoWidth ||
                frameRotation != rotation) {
            frameHeight = videoHeight
            frameWidth = videoWidth
            frameRotation = rotation

            // Width and height are swapped for frames rotated by 90 or 270 degrees
            rotatedFrameWidth = if (rotation == 0 || rotation == 180) videoWidth else videoHeight
            rotatedFrameHeight = if (rotation == 0 || rotation == 180) videoHeight else videoWidth

            resolutionChangeListener()
        }
    }
}
