/*
 * Wraps a WebRTC peer connection from the CallSessionFactory and republishes its callbacks as Rx
 * streams: remote video renderers, remote audio tracks, ICE candidate events and call metrics.
 * Subscriptions made in init turn each PeerConnectionEvents type into updates of BehaviorSubject
 * and ReplaySubject state, and each one first moves onto the supplied scheduler. The offer and
 * answer methods set handshakeCompleted, which gates applying remote ICE candidates. They also
 * record the time used for the relay-candidate metric. close completes the subjects and disposes
 * every subscription together.
 */
package im.dlg.sdk.core.calls2

import com.gojuno.koptional.toOptional
import im.dlg.runtime.Logger2
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.ReplaySubject
import org.webrtc.AudioTrack
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.VideoTrack
import java.util.HashSet
import java.util.concurrent.TimeUnit

/**
 * peerId only feeds the log tag. iceServers is also read by the activation check, where an empty
 * list drops the ICE requirement.
 */
internal class PeerMediaConnection(
    iceServers: List<PeerConnection.IceServer>,
    peerId: Long,
    factory: CallSessionFactory,
    private val scheduler: Scheduler,
    private val gatheringPolicy: PeerConnection.ContinualGatheringPolicy
) : PeerSession {

    /**
     * Stays false until createAnswer or setRemoteAnswer succeeds; addIceCandidate and
     * removeIceCandidates wait on it.
     */
    private val handshakeCompleted = BehaviorSubject.createDefault(false)
    private val peerConnection = factory.createServerSession(iceServers)
    private val iceConnectionState = BehaviorSubject.createDefault(PeerConnection.IceConnectionState.NEW)
    private val videoTracks = BehaviorSubject.createDefault<Set<VideoTrackRenderer>>(setOf())
    private val audioTracks = BehaviorSubject.createDefault<Set<AudioTrack>>(setOf())
    /**
     * A ReplaySubject, so a late subscriber to observeEvents still receives every candidate added
     * or removed so far, in order.
     */
    private val iceCandidateEvents: ReplaySubject<PeerSession.Event> = ReplaySubject.create()

    /**
     * Receives at most one TurnServerRoundTripTime event per connection, guarded by
     * relayCandidateSeen.
     */
    private val callMetrics: ReplaySubject<CallEvent> = ReplaySubject.create()
    override fun getRemoteStreams(): Observable<Set<VideoTrackRenderer>> = videoTracks
    override fun getAudioTracks(): Observable<Set<AudioTrack>> = audioTracks
    override fun observeEvents(): Observable<PeerSession.Event> = iceCandidateEvents
    override fun observeStats(): Observable<CallEvent> = callMetrics
    /**
     * Turns true at most once, is never reset, and completes on close.
     */
    val activated = BehaviorSubject.createDefault<Boolean>(false)
    /**
     * Records each remote stream's tracks when it is added, so the OnRemoveStream handler knows
     * which tracks to drop from videoTracks and audioTracks.
     */
    private val streamTracks = mutableMapOf<MediaStream, List<MediaStreamTrack>>()
    private val disposables = CompositeDisposable()
    private val sharedPeerEvents = peerConnection.observeEvents
        .ofType(PeerConnectionEvents.OnIceGatheringChange::class.java)
        .map { it.state }
        .replay(1)

    /**
     * Set when createOffer or createAnswer yields its SDP. While it is null, no relay timing is
     * measured.
     */
    private var offerStartMillis: Long? = null
    private var relayCandidateSeen = false

    private val logTag = "PeerMedia#$peerId"
    private val debugEnabled = true

    init {
        val disposable = sharedPeerEvents.connect()
        disposables += disposable
        logEvent("created")

        // Mark as activated once remote audio is present and ICE is connected (or no ICE servers are configured)
        disposables +=
            Observables.combineLatest(audioTracks, iceConnectionState)
                .observeOn(scheduler)
                .filter { (audio, iceState) ->
                    (iceServers.isEmpty() || iceState == PeerConnection.IceConnectionState.CONNECTED) && audio.isNotEmpty()
                }
                .firstElement()
                .subscribe {
                    // Both sources are BehaviorSubjects with defaults, so the check runs from the
                    // start. firstElement stops after the first match: for example, audio arriving
                    // while ICE is CHECKING waits until CONNECTED arrives.
                    activated.onNext(true)
                }

        // Emit ICE candidates as events
        disposables +=
            peerConnection.observeEvents
                .ofType(PeerConnectionEvents.OnIceCandidate::class.java)
                .map { it.candidate }
                .observeOn(scheduler)
                .subscribe {
                    if (!relayCandidateSeen) {
                        offerStartMillis?.let { end ->
                            if (it.sdp.contains("typ relay")) {
                                // Elapsed time from the SDP being produced to the first relay
                                // candidate. For example, an SDP at 10_000 ms and a "typ relay"
                                // candidate at 10_350 ms give 350. Candidates seen before the SDP
                                // is produced are not measured and do not block a later
                                // measurement.
                                val duration = System.currentTimeMillis() - end
                                callMetrics.onNext(CallEvent.TurnServerRoundTripTime(duration))
                                relayCandidateSeen = true
                            }
                        }
                    }
                    // Every candidate is forwarded, whether or not it was measured.
                    iceCandidateEvents.onNext(PeerSession.OnIceCandidateAdded(it))
                }
        disposables +=
            peerConnection.observeEvents
                .ofType(PeerConnectionEvents.OnIceCandidatesRemoved::class.java)
                .map { it.candidates }
                .observeOn(scheduler)
                .subscribe {
                    iceCandidateEvents.onNext(PeerSession.OnIceCandidatesRemoved(it))
                }

        // Track remote streams and their tracks
        disposables +=
            peerConnection.observeEvents
                .ofType(PeerConnectionEvents.OnAddStream::class.java)
                .map { it.stream }
                .observeOn(scheduler)
                .subscribe { mediaStream ->
                    mediaStream.videoTracks.let {
                        if (it.isNotEmpty()) {
                            // One renderer per remote video track, all sharing the factory's EGL
                            // context.
                            val trackRenderers = it.map { VideoTrackRenderer(it, factory.getEglContext(), VideoSourceType.REMOTE) }
                            val old = videoTracks.value.orEmpty()
                            // Appends to the current set rather than replacing it, so streams
                            // added earlier keep their renderers.
                            videoTracks.onNext(old + trackRenderers)
                        }
                    }

                    mediaStream.audioTracks.let {
                        if (it.isNotEmpty()) {
                            val old = audioTracks.value.orEmpty()
                            audioTracks.onNext(old + it)
                        }
                    }

                    // Overwrites any earlier entry for the same stream.
                    streamTracks[mediaStream] = mediaStream.audioTracks + mediaStream.videoTracks
                }
        disposables +=
            peerConnection.observeEvents
                .ofType(PeerConnectionEvents.OnRemoveStream::class.java)
                .map { it.stream }
                .observeOn(scheduler)
                .subscribe { mediaStream ->
                    val tracks = streamTracks[mediaStream].orEmpty()

                    // A stream that was never recorded yields an empty list, so neither set is
                    // re-emitted.
                    tracks.filterIsInstance<VideoTrack>().let { removedTracks ->
                        if (removedTracks.isNotEmpty()) {
                            val old = videoTracks.value
                            // Renderers are matched by the track they wrap. If the subject holds
                            // no value, an empty set is emitted.
                            val cur = old?.asSequence()?.filterNot { removedTracks.contains(it.track) }?.toSet() ?: HashSet()
                            videoTracks.onNext(cur)
                        }
                    }

                    tracks.filterIsInstance<AudioTrack>().let {
                        if (it.isNotEmpty()) {
                            val old = audioTracks.value
                            // The audio set is filtered through an AudioTrackMembershipFilter
                            // built from the removed audio tracks.
                            val cur = old?.asSequence()?.filterNot(AudioTrackMembershipFilter(it))?.toSet() ?: HashSet()
                            audioTracks.onNext(cur)
                        }
                    }

                    // Dropping the entry means a repeated removal of the same stream finds no
                    // tracks and changes nothing.
                    streamTracks.remove(mediaStream)
                }

        // Update ICE connection state
        disposables +=
            peerConnection.observeEvents
                .ofType(PeerConnectionEvents.OnIceConnectionChange::class.java)
                .map { it.state }
                .observeOn(scheduler)
                .subscribe {
                    // Feeds the activation check; every ICE state change is republished.
                    iceConnectionState.onNext(it)
                }
    }

    /**
     * Takes the local description, passes it through waitForGathering, then starts the clock for
     * the relay metric. Unlike createAnswer, it neither marks the handshake complete nor swallows
     * errors.
     */
    override fun createOffer(): Maybe<String> =
        peerConnection.localDescription
            .flatMap { waitForGathering(it) }
            .doOnSuccess {
                offerStartMillis = System.currentTimeMillis()
            }

    /**
     * Emits Unit only after activated turns true. If close completes activated first, it completes
     * empty.
     */
    override fun setAudioEnabled(): Maybe<Unit> {
        return activated
            .filter { it }
            .firstElement()
            .observeOn(scheduler)
            .doOnSuccess { peerConnection.close() }
            .map { Unit }
    }

    override fun close() {
        peerConnection.reset()

        // Completing the subjects ends pending waits, so addIceCandidate, removeIceCandidates and
        // setAudioEnabled complete empty instead of hanging.
        handshakeCompleted.onComplete()
        iceCandidateEvents.onComplete()
        callMetrics.onComplete()
        videoTracks.onComplete()
        audioTracks.onComplete()
        activated.onComplete()

        disposables.dispose()
        // Runs after completion, so the state snapshot reads no values from the subjects.
        logEvent(("disposed"))
    }

    /**
     * A candidate arriving before the handshake is held until handshakeCompleted turns true, then
     * applied on the scheduler. The Completable finishes once the candidate is passed on.
     */
    override fun addIceCandidate(candidate: IceCandidate): Completable =
        handshakeCompleted.filter { it }
            .firstElement()
            .observeOn(scheduler)
            .doOnSuccess {
                peerConnection.addIceCandidate(candidate)
            }
            .ignoreElement()

    override fun removeIceCandidates(candidates: List<IceCandidate>): Completable =
        handshakeCompleted.filter { it }
            .firstElement()
            .observeOn(scheduler)
            .doOnSuccess {
                peerConnection.removeIceCandidates(candidates.toTypedArray())
            }
            .ignoreElement()

    /**
     * The handshake is marked complete only after the gathering wait and the timestamp. Errors are
     * logged and become an empty Maybe, so the caller sees completion without an SDP rather than
     * an error.
     */
    override fun createAnswer(sdp: String): Maybe<String> =
        peerConnection.createAnswer(sdp)
            .flatMap {
                waitForGathering(it)
            }
            .doOnSuccess {
                offerStartMillis = System.currentTimeMillis()
            }
            .doOnSuccess {
                handshakeCompleted.onNext(true)
            }
            .doOnError {
                logError("unable to create offer", it)
            }
            .onErrorComplete()

    /**
     * Marks the handshake complete as soon as the remote answer is applied, which releases queued
     * candidate operations. Failures complete empty, as in createAnswer.
     */
    override fun setRemoteAnswer(sdp: String): Maybe<String> =
        peerConnection.setRemoteAnswer(sdp)
            .doOnSuccess {
                handshakeCompleted.onNext(true)
            }
            .doOnError {
                logError("unable to create answer", it)
            }
            .onErrorComplete()

    // With GATHER_ONCE, wait a second for gathering and then take the updated local description
    private fun waitForGathering(sdp: String) =
        if (gatheringPolicy == PeerConnection.ContinualGatheringPolicy.GATHER_ONCE) {
            // With GATHER_ONCE, the given SDP is not used: after a fixed 1000 ms delay the
            // connection's sessionId is emitted instead.
            Maybe.timer(1000, TimeUnit.MILLISECONDS)
                .map { peerConnection.sessionId }
        } else {
            // Any other policy passes the SDP through at once.
            Maybe.just(sdp)
        }

    /**
     * Sizes are wrapped as Optional because the subjects hold no value after close.
     */
    private fun debugState() = mapOf(
        "handshakeCompleted" to handshakeCompleted.value,
        "audioTracks" to audioTracks.value?.size.toOptional(),
        "videoTracks" to videoTracks.value?.size.toOptional(),
        "activated" to activated.value
    )

    /**
     * debugEnabled is always true, so every call logs the thread name and a state snapshot.
     */
    private fun logEvent(message: String) {
        if (debugEnabled) {
            val thread = Thread.currentThread()
            Logger2.debug(logTag, "$message @ ${thread.name}; ${debugState()}")
        }
    }

    private fun logError(message: String, throwable: Throwable) {
        if (debugEnabled) {
            val thread = Thread.currentThread()
            Logger2.error(logTag, "$message @ ${thread.name}; ${debugState()}", throwable)
        }
    }
}
