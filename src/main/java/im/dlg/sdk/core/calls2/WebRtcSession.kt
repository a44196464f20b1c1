/*
 * Runs the local media side of a WebRTC call: one always-present audio stream plus at most one
 * extra video stream fed by either a front camera or screen capture, attached to every open peer
 * connection. Peer connections are added and removed through openPeerConnection and
 * closePeerConnection under a shared lock, and each new connection receives the current streams.
 * Toggles, source switches and close run as Completables on one single-thread scheduler, so their
 * work is serialized. State is published through BehaviorSubjects for audio tracks, video
 * renderers and the mic and camera flags. close must only be called after every peer connection is
 * closed.
 */
package im.dlg.sdk.core.calls2

import android.content.Intent
import android.media.projection.MediaProjection
import android.os.Build
import com.gojuno.koptional.toOptional
import im.dlg.runtime.Logger2
import im.dlg.sdk.DialogSDK
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.EnumSet
import java.util.Random
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.Logging
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.ScreenCapturerAndroid
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource

class WebRtcSession(val config: CallConfiguration, withCamera: Boolean) {
    /**
     * The class does not override hashCode, so the suffix distinguishes session instances in the
     * log.
     */
    private val tag: String = "WebRTCSession#" + super.hashCode()

    //
    // EGL CONTEXTS
    //
    private val eglLocalContext2: EglBase.Context
        get() = WebRtcSession.eglLocalContext

    /**
     * Exposes the shared remote context from the companion, so every session returns the same one.
     */
    val eglRemoteContext2: EglBase.Context
        get() = WebRtcSession.eglRemoteContext

    //
    // PEER CONNECTIONS
    //
    private val loggingEnabled: Boolean = true

    private val tracingEnabled = false

    private val random = Random()
    /**
     * Replaced, never mutated, by plus and minus, so a loop holds the set that was current when it
     * started; a null connection from the factory is still stored.
     */
    private var peerConnections = emptySet<PeerConnection?>()
    private val lock = ReentrantLock()   // to protect video devices, and media streams, and peer connections

    //
    // AUDIO TRACKS
    //
    private val rootStream: MediaStream
    private val audioSource: AudioSource

    /**
     * Read only when a screen-share capturer is built; cleared again once that projection stops.
     */
    var screenCaptureIntent: Intent? = null

    /**
     * Starts with no tracks; the constructor then publishes the root audio track, and close
     * publishes an empty set and completes.
     */
    val audioTracks = BehaviorSubject
            .createDefault<Set<AudioTrack>>(emptySet())

    /**
     * Holds at most one renderer, for the extra video track; emits an empty set when that video
     * stops.
     */
    val videoTracks = BehaviorSubject
            .createDefault<Set<VideoTrackRenderer>>(emptySet())

    /**
     * Starts false; toggleAudio reads the current value and flips it.
     */
    private val micEnabled = BehaviorSubject.createDefault(false)
    fun getMicEnabled() = micEnabled

    private val cameraEnabled = BehaviorSubject.createDefault(false)
    fun getCameraEnabled() = cameraEnabled

    //
    // VIDEO
    //
    private var extraStream: MediaStream? = null
    /**
     * Null when there is no extra stream; otherwise CAMERA or SCREEN_SHARE, which switchToCamera
     * and switchToScreenShare compare against.
     */
    private var videoSourceType: VideoSourceType? = null
    private var videoCapturer: VideoCapturer? = null
    private var videoSource: VideoSource? = null

    init {
        if (tracingEnabled) {
            Logging.enableTracing("logcat:", EnumSet.of(Logging.TraceLevel.TRACE_ALL))
            Logging.enableLogToDebugOutput(Logging.Severity.LS_SENSITIVE)
        }

        // The noise-suppression and echo-cancellation keys are mandatory constraints on the single
        // audio source.
        val constraints = MediaConstraints()
        constraints.mandatory.add(MediaConstraints.KeyValuePair("googNoiseSuppression", "true"))
        constraints.mandatory.add(MediaConstraints.KeyValuePair("googEchoCancellation", "true"))
        constraints.mandatory.add(MediaConstraints.KeyValuePair("googEchoCancellation2", "true"))
        audioSource = factory.createAudioSource(constraints)
        rootStream = factory.createLocalMediaStream("im.dlg.stream.audio")
        rootStream.addTrack(factory.createAudioTrack("root/a0", audioSource))
        // Publishes the set holding the one "root/a0" track.
        audioTracks.onNext(rootStream.audioTracks.toSet())

        // Runs on the constructing thread, not on the scheduler, and leaves videoTracks holding
        // the camera renderer.
        if (withCamera) {
            extraStream = createExtraStream(VideoSourceType.CAMERA)
        }

    }

    //
    // CALL ATTRIBUTES
    //
    fun toggleVideo(): Completable {
        // firstElement takes the current flag; the flip and the stream changes then run on the
        // single scheduler thread, so two toggles cannot interleave. Both the root audio stream
        // and any extra stream are affected.
        return cameraEnabled.firstElement().observeOn(scheduler).doOnSuccess(Consumer<Boolean> { camEnabled ->
            val newState = !camEnabled
            getCameraEnabled().onNext(newState)
            // while the flag is set, the local streams are detached from every connection
            for (connection in peerConnections) {
                if (newState) {
                    connection?.removeStream(rootStream)
                    if (extraStream != null && connection != null) connection.removeStream(extraStream)
                } else {
                    connection?.addStream(rootStream)
                    if (extraStream != null && connection != null) connection.addStream(extraStream)
                }
            }
        }).ignoreElement()
    }

    fun toggleAudio(): Completable {
        return micEnabled.firstElement().observeOn(scheduler).doOnSuccess(Consumer<Boolean> { micEnabled ->
            val newState = !micEnabled
            getMicEnabled().onNext(newState)
            // take(1) delivers the current track set once to TrackEnabledConsumer with the new
            // state and then completes.
            audioTracks.take(1L).subscribe(TrackEnabledConsumer(newState))
        }).ignoreElement()
    }

    fun switchToCamera(): Completable {
        return Completable.create { subscriber ->
            if (videoSourceType != VideoSourceType.CAMERA) {
                extraStream = createExtraStream(VideoSourceType.CAMERA)
            } else
                stopExtraVideo()
            subscriber.onComplete()
        }.subscribeOn(scheduler)
    }

    /**
     * Only a CameraVideoCapturer can switch; with screen capture or no capturer it just logs and
     * still completes.
     */
    fun toggleCamera(): Completable {
        return Completable.create { subscriber ->
            val camera = videoCapturer
            if (camera is CameraVideoCapturer)
                camera.switchCamera(null)
            else {
                Logger2.warn("WebRTCSession", "asked to toggle camera, but capturer is " + videoCapturer?.javaClass?.simpleName)
            }
            subscriber.onComplete()
        }.subscribeOn(scheduler)
    }

    fun switchToScreenShare(): Completable {
        return Completable.create { subscriber ->
            if (videoSourceType != VideoSourceType.SCREEN_SHARE) {
                extraStream = createExtraStream(
                        VideoSourceType.SCREEN_SHARE)
            } else
                stopExtraVideo()
            subscriber.onComplete()
        }.subscribeOn(scheduler)
    }

    //
    // PUBLIC PEER CONNECTION API - might be called from multiple threads!
    //
    fun openPeerConnection(iceServers: List<PeerConnection.IceServer>, observer: PeerConnection.Observer): PeerConnection? {
        // The lock is held while the connection is created, added to the set and given the
        // streams, so a concurrent createExtraStream or removeExtraTracks sees it either fully set
        // up or not at all.
        lock("openPeerConnection")
        val rtcConfig = PeerConnection.RTCConfiguration(iceServers)
        val webrtcConfig = config.webRTCConfiguration

        rtcConfig.iceConnectionReceivingTimeout = webrtcConfig.iceConnectionReceivingTimeout
        rtcConfig.iceBackupCandidatePairPingInterval = webrtcConfig.iceBackupCandidatePairPingInterval
        rtcConfig.continualGatheringPolicy = webrtcConfig.continualGatheringPolicy
        rtcConfig.rtcpMuxPolicy = webrtcConfig.rtcpMuxPolicy
        rtcConfig.bundlePolicy = webrtcConfig.bundlePolicy
        val pc: PeerConnection? = factory.createPeerConnection(rtcConfig, observer)
        // Recorded before the streams are attached, even when creation returned null.
        peerConnections = peerConnections.plus(pc)

        pc?.addStream(rootStream)
        if (extraStream != null && pc != null) pc.addStream(extraStream)
        Logger2.debug("WebRTCSession", "openPeerConnection $pc")
        unlock("openPeerConnection")

        return pc
    }

    /**
     * A null connection returns before the lock is taken; otherwise it leaves the set, loses both
     * streams and is closed.
     */
    fun closePeerConnection(conn: PeerConnection?) {
        if (conn == null) return
        lock("closePeerConnection")
        Logger2.debug("WebRTCSession", "closePeerConnection $conn")
        peerConnections = peerConnections.minus(conn)
        conn.removeStream(rootStream)
        if (extraStream != null) conn.removeStream(extraStream)
        conn.close()
        unlock("closePeerConnection")
    }

    //
    // releases audio and video resources; all peer connections must be closed first
    //
    fun close(): Completable {
        return Completable.fromRunnable {
            // Any connection still in the set fails the Completable with this exception before
            // anything is disposed.
            if (!peerConnections.isEmpty()) {
                throw RuntimeException("there are open peer connections!")
            }

            audioSource.dispose()
            rootStream.dispose()

            // Stops and disposes the extra video if present; the returned renderers are not
            // detached here.
            removeExtraTracks()
            audioTracks.onNext(emptySet())
            audioTracks.onComplete()
            videoTracks.onNext(emptySet())
            videoTracks.onComplete()
        }.subscribeOn(scheduler)
    }

    //
    // PRIVATE METHODS
    //
    private fun removeExtraTracks(): List<VideoTrackRenderer> {
        // Nothing to tear down when no extra stream exists, so an empty list is returned.
        val stream = extraStream ?: return emptyList()

        // Collected before the stream is disposed: the renderers whose track belongs to this
        // stream. videoTracks itself is left unchanged; callers publish the new set.
        val removedTracks = videoTracks.value?.filter { t -> stream.videoTracks.contains(t.track) }
        lock("removeMediaStream")
        for (p in peerConnections) {
            p?.removeStream(stream)
        }
        unlock("removeMediaStream")
        // stopCapture can throw InterruptedException, which is rethrown unchecked and skips the
        // disposals below.
        try {
            videoCapturer?.stopCapture()
        } catch (e: InterruptedException) {
            throw RuntimeException(e)
        }
        videoCapturer?.dispose()
        videoSource?.dispose()
        stream.dispose()
        extraStream = null
        videoSourceType = null
        return removedTracks ?: emptyList()
    }

    /**
     * Tears down the extra video, detaches its renderers and publishes an empty set only if a
     * renderer was removed.
     */
    private fun stopExtraVideo() {
        val removedTracks = removeExtraTracks()
        for (track in removedTracks) {
            track.detach()
        }

        if (removedTracks.isNotEmpty())
            videoTracks.onNext(emptySet())
    }

    /**
     * Any existing extra video is torn down first, so at most one capturer runs. The returned
     * stream must be assigned to extraStream by the caller; until then the field is null.
     */
    private fun createExtraStream(source: VideoSourceType): MediaStream {
        for (track in removeExtraTracks()) {
            track.detach()
        }

        val capturer: VideoCapturer = if (source == VideoSourceType.SCREEN_SHARE) {
            // Screen capture needs MediaProjection, present from API 21; below that this throws.
            if (Build.VERSION.SDK_INT < 21) {
                throw AssertionError("called createLocal with SCREEN_SHARE on api < 21")
            } else {
                val mediaProjectionPermissionResultData = screenCaptureIntent
                val mediaProjectionCallback = object : MediaProjection.Callback() {
                    override fun onStop() {
                        screenCaptureIntent = null
                    }
                }

                ScreenCapturerAndroid(mediaProjectionPermissionResultData, mediaProjectionCallback)
            }
        } else {
            val enumerator: CameraEnumerator
            // Camera2 is used when the device supports it, Camera1 otherwise.
            if (Camera2Enumerator.isSupported(DialogSDK.get().application))
                enumerator = Camera2Enumerator(DialogSDK.get().application)
            else
                enumerator = Camera1Enumerator(false)

            // list currently attached camera devices
            val deviceNames = enumerator.deviceNames

            // only front facing cameras are used
            val frontCameras = deviceNames
                    .filter { n -> enumerator.isFrontFacing(n) }
                    .mapNotNull { n -> enumerator.createCapturer(n, null) }

            // Throws NoSuchElementException when no front camera yields a capturer.
            frontCameras.first()
        }


        val surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglLocalContext2)
        val extraVideoSource = factory.createVideoSource(capturer.isScreencast)
        capturer.initialize(surfaceTextureHelper, DialogSDK.get().application, extraVideoSource.capturerObserver)
        // Capture is requested at 960x540, 24 frames per second.
        capturer.startCapture(960, 540, 24)
        val localVideoTrack = factory.createVideoTrack("extra/v0:" + source, extraVideoSource)
        val rendered = VideoTrackRenderer(
                localVideoTrack,
                eglLocalContext2,
                source)


        this.videoSourceType = source
        this.videoCapturer = capturer
        this.videoSource = extraVideoSource


        // The mask keeps 16 bits, 0 to 65535, formatted as four upper-case hex digits; for example
        // 171 becomes "00AB".
        val easyId = String.format("%04X", random.nextInt() and 0xffff)
        val stream = factory.createLocalMediaStream("im.dlg.stream.extra:" + easyId)
        // The new stream is added to every open connection under the lock, and only afterwards is
        // the video track put into it.
        lock("open " + source)
        for (p in peerConnections) {
            p?.addStream(stream)
        }
        unlock("open " + source)
        stream.addTrack(localVideoTrack)
        // Replaces the whole set with the one new renderer, dropping the renderer detached above.
        videoTracks.onNext(setOf<VideoTrackRenderer>(rendered))

        return stream
    }

    /**
     * Logs the thread id and reason before and after acquiring, so a blocked caller shows as
     * "locking" with no matching "locked".
     */
    private fun lock(reason: String?) {
        log("locking " + Thread.currentThread().id + " @ " + reason)
        lock.lock()
        log("locked " + Thread.currentThread().id + " @ " + reason)
    }

    private fun unlock(reason: String?) {
        lock.unlock()
        log("unlocked " + Thread.currentThread().id + " @ " + reason)
    }

    /**
     * Snapshot of the video fields, the connections and whether any thread holds the lock,
     * appended to every log line.
     */
    private val debugState: Map<String, Any>
        get() = mapOf(
                "extraMediaStream" to extraStream.toOptional(),
                "extraVideoCapturer" to videoCapturer.toOptional(),
                "extraVideoSource" to videoSource.toOptional(),
                "openedVideoTrack" to videoSourceType.toOptional(),
                "peerConnections" to peerConnections,
                "criticalSectionLocked" to lock.isLocked
        )

    /**
     * loggingEnabled is always true, so every lock and unlock is logged with the debug state.
     */
    private fun log(s: String) {
        if (loggingEnabled) {
            Logger2.debug(tag, "$s @ ${Thread.currentThread().name}; ${debugState}")
        }
    }

    companion object {

        /**
         * Created once on first use and shared by all sessions, for local capture and rendering.
         */
        val eglLocalContext: EglBase.Context by lazy { EglBase.create().eglBaseContext }

        val eglRemoteContext: EglBase.Context by lazy { EglBase.create().eglBaseContext }

        /**
         * One factory, created lazily and shared by all sessions, builds every source, track,
         * stream and connection.
         */
        private val factory: PeerConnectionFactory by lazy { PeerConnectionFactory.builder().createPeerConnectionFactory() }

        /**
         * A single thread, so work scheduled on the scheduler below runs one task at a time in
         * submission order.
         */
        internal val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

        private val scheduler: Scheduler by lazy { Schedulers.from(executor) }
    }

}
