/*
 * Lays out WebRTC call video inside a FrameLayout: one local preview renderer made in init, and
 * one RotatedVideoRenderer per remote track kept in remoteRenderers. The public setters post their
 * work to the view's queue, so map and view changes run on the UI thread. Remote updates diff the
 * map, then tile the remotes and move the local preview. Remotes are tiled in a row on landscape
 * views and in a column otherwise, each fitted to its frame aspect. While remotes exist, the local
 * preview becomes a scaled inset near a corner, and flings move it between corners.
 */
package im.dlg.sdk.controllers.calls

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import im.dlg.sdk.core.calls2.VideoTrackRenderer
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import kotlin.math.abs

class CallVideoTracksDrawer : FrameLayout {

    /**
     * Gap between the inset preview and the view edge, as a fraction of width or height: 5% of a
     * 1000 px width is 50 px.
     */
    private val marginRatio = 0.05f
    /**
     * Size of the inset preview relative to this view. Below API N it is applied as layout size;
     * from N up it is applied as view scale.
     */
    private val scaleFactor = 0.25f

    /**
     * Compared inside the first-frame callback, so a callback from a track that was since replaced
     * or released cannot make the preview visible.
     */
    private var currentTrack: VideoTrackRenderer? = null

    private val localRenderer: VideoRenderer
    /**
     * Keyed by track so setRemoteTracks can diff the new array against it; this relies on
     * VideoTrackRenderer equality and hashCode.
     */
    private val remoteRenderers = HashMap<VideoTrackRenderer, RotatedVideoRenderer>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs for every constructor. The preview stays invisible until a first frame is rendered, and
     * it is mirrored.
     */
    init {
        localRenderer = VideoRenderer(context)

        localRenderer.visibility = View.INVISIBLE
        localRenderer.setBackgroundColor(Color.TRANSPARENT)
        localRenderer.setMirror(true)
        localRenderer.setEnableHardwareScaler(true)
        localRenderer.setZOrderMediaOverlay(true)
        localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)

        val gestureDetector = GestureDetector(context, GestureListener())
        // Touches reach the detector only through the local renderer, so only flings on the
        // preview move it.
        localRenderer.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                return gestureDetector.onTouchEvent(event)
            }
        })

        addView(localRenderer)
    }

    /**
     * Example: with the map holding A and B and tracks [B, C], A is released and its view removed,
     * B is kept, and C gets a new renderer. New renderers are not added as children here;
     * arrangeRemoteRenderers adds them once their frame size is non-negative.
     */
    fun setRemoteTracks(tracks: Array<VideoTrackRenderer>) {
        this.post {
            // filterKeys returns a new map, so removing from remoteRenderers inside the loop does
            // not modify the collection being iterated.
            val renderersToRemove = remoteRenderers.filterKeys { !tracks.contains(it) }

            renderersToRemove.forEach {
                remoteRenderers.remove(it.key)
                it.value.release()
                removeView(it.value)
            }

            tracks
                    .filter { !remoteRenderers.containsKey(it) }
                    .forEach { remoteRenderers[it] = buildRemoteRenderer(it) }

            arrangeRemoteRenderers()

            updateLocalVideoLayout()
        }
    }


    fun setLocalVideoTrack(track: VideoTrackRenderer) {
        this.post {
            // The same track is ignored, so repeated calls do not re-initialise the renderer and
            // hide it again.
            if (track != currentTrack) {
                attachLocalTrack(track)
            }
        }
    }

    /**
     * Hides, records, releases and then initialises. Release comes before init so the same
     * renderer can be initialised again for a new track, and it stays hidden until this track's
     * first frame.
     */
    private fun attachLocalTrack(track: VideoTrackRenderer) {
        localRenderer.visibility = View.INVISIBLE
        currentTrack = track
        localRenderer.release()
        localRenderer.init(track.eglContext, object : RendererCommon.RendererEvents {
            override fun onFirstFrameRendered() {
                // Reposted to the UI thread before the visibility change, which is dropped if
                // currentTrack changed in the meantime.
                this@CallVideoTracksDrawer.post {
                    if (track == currentTrack) {
                        localRenderer.visibility = View.VISIBLE
                    }
                }
            }

            override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {

            }
        })
        track.attach(localRenderer)
    }

    /**
     * Not posted, so it takes effect on the caller's thread at once. Clearing currentTrack also
     * keeps a pending first-frame callback from showing the preview.
     */
    fun releaseLocalTrack() {
        currentTrack = null
        localRenderer.visibility = View.INVISIBLE
        localRenderer.release()
    }

    private fun buildRemoteRenderer(track: VideoTrackRenderer): RotatedVideoRenderer {
        // The lambda given to RotatedVideoRenderer re-runs the layout. The renderer is initialised
        // with no event listener.
        return RotatedVideoRenderer(context) {
            arrangeRemoteRenderers()
        }.apply {
            setEnableHardwareScaler(true)
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
            setZOrderMediaOverlay(true)
            setBackgroundColor(Color.TRANSPARENT)
            init(track.eglContext, null)
            track.attach(this)
        }
    }

    private fun arrangeRemoteRenderers() {
        this.post {
            // Renderers with a negative rotated width or height are neither sized nor added yet; a
            // later arrangement picks them up.
            val remotesToArrange = remoteRenderers.values.filter {
                it.rotatedFrameWidth >= 0 && it.rotatedFrameHeight >= 0
            }
            if (remotesToArrange.isEmpty()) {
                return@post
            }
            // Example: in a 1080x1920 portrait view with 2 remotes, cells are 1080x960 stacked
            // vertically. In a square view both cells are full size and offsets advance
            // vertically.
            val cellWidth = if (width > height) width / remotesToArrange.size else width
            val cellHeight = if (width < height) height / remotesToArrange.size else height
            var offsetLeft = 0
            var offsetTop = 0
            for (remote in remotesToArrange) {

                // Starts from a copy of this view's own layout params, then overrides margins and
                // size.
                val layoutParams = FrameLayout.LayoutParams(getLayoutParams())
                layoutParams.leftMargin = offsetLeft
                layoutParams.topMargin = offsetTop
                layoutParams.width = cellWidth
                // Fits to cell width first. A 640x480 frame in a 1080x960 cell gives height
                // 480*1080/640 = 810, so topMargin grows by (960-810)/2 = 75.
                layoutParams.height = remote.rotatedFrameHeight * cellWidth / remote.rotatedFrameWidth

                // A frame too tall for the cell is fitted to height instead. A 480x640 frame in a
                // 1080x960 cell gives 1440 > 960, so it becomes 720x960 and leftMargin grows by
                // 180.
                if (layoutParams.height > cellHeight) {
                    layoutParams.height = cellHeight
                    layoutParams.width = remote.rotatedFrameWidth * cellHeight / remote.rotatedFrameHeight
                }
                if (layoutParams.width < cellWidth) {
                    layoutParams.leftMargin += (cellWidth - layoutParams.width) / 2
                }
                if (layoutParams.height < cellHeight) {
                    layoutParams.topMargin += (cellHeight - layoutParams.height) / 2
                }

                remote.layoutParams = layoutParams
                // -1 means the renderer is not yet a child; localRenderer holds index 0 from init.
                // Re-attaching the current local track re-initialises the preview, hiding it until
                // its next first frame.
                if (indexOfChild(remote) <= 0) {
                    addView(remote)
                    currentTrack?.let { attachLocalTrack(it) }
                }
                if (width > height) {
                    offsetLeft += cellWidth
                } else {
                    offsetTop += cellHeight
                }
            }
        }
    }

    /**
     * Below API N the preview is resized through layout params and centred, then translated. From
     * N up it keeps full size and is scaled by scaleFactor around its centre, animated only when
     * visible.
     */
    private fun updateLocalVideoLayout() {
        this.post {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                val layoutParams = FrameLayout.LayoutParams(getLayoutParams())
                if (remoteRenderers.isEmpty()) {
                    layoutParams.leftMargin = 0
                    layoutParams.topMargin = 0
                    layoutParams.height = height
                    layoutParams.width = width

                    localRenderer.translationX = 0.0f
                    localRenderer.translationY = 0.0f

                } else {
                    layoutParams.height = (height * scaleFactor).toInt()
                    layoutParams.width = (width * scaleFactor).toInt()
                    // Centred margins make the centre-relative translations below land the inset
                    // in the same corner as the scaled path does.
                    layoutParams.topMargin = (height / 2 - layoutParams.height / 2)
                    layoutParams.leftMargin = (width / 2 - layoutParams.width / 2)

                    localRenderer.translationX = getLocalVideoViewTranslationXLeft()
                    localRenderer.translationY = getLocalVideoViewTranslationYTop()
                }
                localRenderer.layoutParams = layoutParams
            } else {
                if (remoteRenderers.isEmpty()) {
                    // An invisible preview is set directly, with no animation.
                    if (localRenderer.visibility == View.INVISIBLE) {
                        localRenderer.scaleX = 1.0f
                        localRenderer.scaleY = 1.0f
                        localRenderer.translationX = 0.0f
                        localRenderer.translationY = 0.0f
                    } else {
                        localRenderer.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .translationX(0.0f)
                                .translationY(0.0f)
                                .withEndAction {
                                    // Re-runs the layout if remotes appeared while the animation
                                    // ran, so the end state matches the current map.
                                    if (remoteRenderers.isNotEmpty()) {
                                        updateLocalVideoLayout()
                                    }
                                }
                                .start()
                    }
                } else {
                    if (localRenderer.visibility == View.INVISIBLE) {
                        localRenderer.scaleX = scaleFactor
                        localRenderer.scaleY = scaleFactor
                        localRenderer.translationX = getLocalVideoViewTranslationXLeft()
                        localRenderer.translationY = getLocalVideoViewTranslationYTop()
                    } else {

                        localRenderer.animate()
                                .scaleX(scaleFactor)
                                .scaleY(scaleFactor)
                                .translationX(getLocalVideoViewTranslationXLeft())
                                .translationY(getLocalVideoViewTranslationYTop())
                                .withEndAction {
                                    // Likewise, returns the preview to full screen if all remotes
                                    // left during the animation.
                                    if (remoteRenderers.isEmpty()) {
                                        updateLocalVideoLayout()
                                    }
                                }
                                .start()
                    }
                }
            }
        }
    }

    private fun getLocalVideoViewTranslationXLeft(): Float {
        // Width 1000: 50 - 500 + 125 = -325. This moves the centre from 500 to 175, so a scaled
        // 250 px preview spans 50..300 and leaves a 50 px margin.
        return width * marginRatio - width / 2.0f + (width * scaleFactor / 2).toFloat()
    }

    private fun getLocalVideoViewTranslationXRight(): Float {
        // Mirror of the left value: 1000 width gives 500 - 50 - 125 = 325.
        return width / 2.0f - width * marginRatio - (width * scaleFactor / 2).toFloat()
    }

    private fun getLocalVideoViewTranslationYTop(): Float {
        return height * marginRatio - height / 2.0f + (height * scaleFactor / 2).toFloat()
    }

    private fun getLocalVideoViewTranslationYBottom(): Float {
        return height / 2.0f - height * marginRatio - (height * scaleFactor / 2).toFloat()
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true makes the touch listener consume ACTION_DOWN, so the later move and up
         * events that form a fling are delivered.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        /**
         * Ignored while no remotes exist and the preview is full screen. The dominant velocity
         * axis picks the move, and the direction comes from start versus end raw positions. The
         * other axis keeps its corner.
         */
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (remoteRenderers.isEmpty()) {
                return false
            }
            if (abs(velocityX) > abs(velocityY)) {
                if (e1.rawX < e2.rawX) {
                    localRenderer.animate().translationX(getLocalVideoViewTranslationXRight()).start()
                } else {
                    localRenderer.animate().translationX(getLocalVideoViewTranslationXLeft()).start()
                }
            } else {
                if (e1.rawY < e2.rawY) {
                    localRenderer.animate().translationY(getLocalVideoViewTranslationYBottom()).start()
                } else {
                    localRenderer.animate().translationY(getLocalVideoViewTranslationYTop()).start()
                }
            }
            return true
        }
    }

    inner class VideoRenderer(context: Context) : SurfaceViewRenderer(context) {

        // Resolution changes of the local preview are ignored
        override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
        }
    }
}
