/*
 * Manages one remote device's WebRTC peer session and serializes signaling sessions on it.
 * peerMedia, a MaybeSubject that createPeerSession fills once, is the hub: events, stats,
 * participants, audio tracks, ICE candidate calls and SDP steps all wait for it. Each offer and
 * answer step first passes receiveSessionMessage. That gate makes the session id current, or
 * queues it in pendingSessionIds until closeConnection closes the current id and promotes the next
 * one. close completes the subjects and then closes the peer session if one was ever created.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.PeerOffer as ApiIceCandidate
import im.dlg.core.api.IceCandidateUpdate as ApiIceServer
import im.dlg.core.api.PeerState as ApiPeerEvent
import im.dlg.core.entity.Peer
import im.dlg.runtime.Logger2 as Logger
import im.dlg.sdk.core.calls2.PeerConnectionService.Description as PeerDescription
import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.gojuno.koptional.rxjava2.filterSome
import com.gojuno.koptional.toOptional
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.MaybeSubject
import org.webrtc.AudioTrack

class PeerNode(private val peerId: Long,
               private val host: Peer?,
               private val factory: CallSessionFactory,
               private val scheduler: Scheduler) : PeerConnectionService {

    private val tag = "PeerNode#$peerId"
    private val loggingEnabled = true

    // Sessions waiting for the current one to close
    private var pendingSessionIds: Set<Long> = mutableSetOf()
    /**
     * Ids that closeConnection has accepted. receiveSessionMessage drops messages for these ids,
     * and a second close of the same id changes nothing.
     */
    private var closedSessionIds = setOf<Long>()

    /**
     * Holds the peer session once it is created, and every derived stream and operation waits on
     * it. If it completes empty because close ran before createPeerSession, those streams and
     * operations complete without a session.
     */
    private val peerMedia = MaybeSubject.create<PeerSession>()

    /**
     * The current signaling session id, or None when idle. As a BehaviorSubject it replays the
     * current value to each new subscriber, which both the gate and closeConnection rely on.
     */
    val sessionSubject = BehaviorSubject.createDefault<Optional<Long>>(None)
    /**
     * Set to true by observeClosed once audio is enabled, and read through observeConnected.
     */
    val activatedSubject = BehaviorSubject.createDefault<Boolean>(false)

    /**
     * These two fields back getPendingOffer and getPendingAnswer, and the SDP steps below replace
     * them on success.
     */
    private var localSession: Fingerprint = Fingerprint.empty
    private var remoteSession: Fingerprint = Fingerprint.empty

    /**
     * toSignalMessage may yield None for some events, and filterSome drops those.
     */
    private val events = peerMedia
            .flatMapObservable(PeerMediaSelector)
            .map(PeerMediaConverter)
            .filterSome()

    private val states = peerMedia
            .flatMapObservable(MediaStatesSelector)

    /**
     * Emits an empty set if no session was ever created, and suppresses repeats of an equal set.
     */
    private val participants = peerMedia
            .flatMapObservable(ParticipantsSelector)
            .defaultIfEmpty(emptySet())
            .distinctUntilChanged()

    /**
     * Uses the same empty-set default and de-duplication as participants.
     */
    private val audioTracks = peerMedia
            .flatMapObservable(AudioTracksSelector)
            .defaultIfEmpty(emptySet())
            .distinctUntilChanged()

    init {
        logd("created")
    }

    override fun observeSessionId(): Observable<Optional<Long>> {
        return sessionSubject
    }

    override fun observeConnected(): Observable<Boolean> {
        return activatedSubject
    }

    override fun getDeviceId(): Long {
        return peerId
    }

    override fun getPeer(): Peer? {
        return host
    }

    override fun getPendingOffer(): Fingerprint {
        return localSession
    }

    override fun getPendingAnswer(): Fingerprint {
        return remoteSession
    }

    override fun observeEvents(): Observable<ApiPeerEvent> {
        return events
    }

    override fun observeStats(): Observable<CallEvent> {
        return states
    }

    override fun observeParticipants(): Observable<Set<VideoTrackRenderer>> {
        return participants
    }

    override fun observeRemoteTracks(): Observable<Set<AudioTrack>> {
        return audioTracks
    }

    override fun createPeerSession(iceServers: List<ApiIceServer>): Completable {
        return Completable
                .fromRunnable {
                    // This guard keeps the session from being created twice. Once peerMedia holds
                    // a value, later calls do nothing.
                    if (peerMedia.value == null) {
                        peerMedia.onSuccess(factory
                                .createPeerSession(getDeviceId(), iceServers.map { it.toIceServer() }))
                    }
                }
                .subscribeOn(scheduler)
    }

    /**
     * Waits for the session, enables its audio through ActivationSelector, and on success
     * publishes true to activatedSubject.
     */
    override fun observeClosed(): Maybe<Unit> {
        return peerMedia
                .flatMap(ActivationSelector)
                .doOnSuccess { activatedSubject.onNext(true) }
    }

    /**
     * Both ICE candidate operations wait for the session and run its call on the scheduler. If
     * peerMedia completes without a session, they complete without doing anything.
     */
    override fun addIceCandidate(candidate: ApiIceCandidate): Completable {
        return peerMedia
                .observeOn(scheduler)
                .flatMapCompletable(AddCandidate(candidate))
    }

    override fun removeIceCandidates(candidates: List<ApiIceCandidate>): Completable {
        return peerMedia
                .observeOn(scheduler)
                .flatMapCompletable(CandidatesMapper(candidates))
    }

    /**
     * Marks sessionId closed and removes it from the queue. Then take(1) reads only the replayed
     * current id, so promotion happens only if the closed id is current. Kotlin set plus and minus
     * keep insertion order, so the oldest pending id is promoted. Example: current 5, pending {7,
     * 9}; closing 5 makes 7 current and leaves {9}, while closing 9 instead only leaves {7}.
     */
    override fun closeConnection(sessionId: Long): Completable {
        return Maybe
                .create<Unit> { subscriber ->
                    if (!closedSessionIds.contains(sessionId)) {
                        closedSessionIds += sessionId
                        pendingSessionIds -= sessionId
                        subscriber.onSuccess(Unit)
                    } else {
                        // The id was already closed, so completing empty skips the rest of the
                        // chain.
                        subscriber.onComplete()
                    }
                }
                .subscribeOn(scheduler)
                .flatMapObservable { sessionSubject }
                .take(1)
                .filterSome()
                .filter(SessionFilter(sessionId))
                .observeOn(scheduler)
                .doOnNext {
                    // The closed session was the current one: promote the next pending session
                    val firstId = pendingSessionIds
                            .firstOrNull()

                    // firstOrNull returns null on an empty queue, and that null becomes None,
                    // leaving no session current.
                    if (firstId != null) {
                        pendingSessionIds -= firstId
                    }

                    sessionSubject.onNext(firstId.toOptional())
                }
                .ignoreElements()
    }

    /**
     * Gates the SDP steps. A closed id completes empty, so the caller emits nothing. Otherwise the
     * id becomes current if the node is idle, or it joins the queue. The Maybe then waits on
     * sessionSubject until this id is current and emits once. Example: with 5 current, a message
     * for 7 queues 7 and waits until closeConnection(5) promotes it. If close completes
     * sessionSubject first, the Maybe completes empty.
     */
    private fun receiveSessionMessage(sessionId: Long): Maybe<Unit> {
        return Maybe
                .create<Unit> { subscriber ->
                    if (closedSessionIds.contains(sessionId)) {
                        subscriber.onComplete()
                    } else {
                        // None here means no session is current, so this id takes over at once.
                        if (sessionSubject.value?.toNullable() == null) {
                            sessionSubject
                                    .onNext(Some(sessionId))
                        } else {
                            pendingSessionIds += sessionId
                        }
                        subscriber.onSuccess(Unit)
                    }
                }
                .observeOn(scheduler)
                .subscribeOn(scheduler)
                .flatMapObservable { sessionSubject }
                // Waits until this session becomes the current one
                .filter(SessionIdFilter(sessionId))
                .take(1)
                .firstElement()
                .map(UnitMapper)
    }

    /**
     * After the gate, asks the session to create an offer, records the SDP in remoteSession, and
     * wraps it with this device id and the session id.
     */
    override fun createOffer(sessionId: Long): Maybe<PeerDescription> {
        return receiveSessionMessage(sessionId)
                .flatMap {
                    peerMedia
                }
                .flatMap(SessionMessagesSelector)
                .observeOn(scheduler)
                .doOnSuccess { sdp ->
                    remoteSession = Fingerprint(sdp)
                }
                .map {
                    PeerDescription(getDeviceId(), sessionId, it)
                }
    }

    /**
     * After the gate, passes the remote sdp to the session and wraps the answer it produces. The
     * answer is stored in remoteSession and the incoming sdp in localSession.
     */
    override fun createAnswer(sessionId: Long, sdp: String): Maybe<PeerDescription> {
        return receiveSessionMessage(sessionId)
                .flatMap {
                    peerMedia
                }
                .flatMap(AnswerSdpMapper(sdp))
                .observeOn(scheduler)
                .doOnSuccess { answer ->
                    remoteSession = Fingerprint(answer)
                    localSession = Fingerprint(sdp)
                }
                .map {
                    PeerDescription(getDeviceId(), sessionId, it)
                }

    }

    /**
     * After the gate, passes sdp to the session's setRemoteAnswer and wraps whatever SDP it emits;
     * sdp also becomes localSession.
     */
    override fun setRemoteAnswer(sessionId: Long, sdp: String): Maybe<PeerDescription> {
        return receiveSessionMessage(sessionId)
                .flatMap {
                    peerMedia
                }
                .flatMap(OfferSdpMapper(sdp))
                .observeOn(scheduler)
                .doOnSuccess { answer ->
                    localSession = Fingerprint(sdp)
                }
                .map {
                    PeerDescription(getDeviceId(), sessionId, it)
                }

    }

    /**
     * Completes the subjects first, so waiting gates and observers finish. If peerMedia already
     * held a session, a MaybeSubject ignores the later onComplete, and andThen delivers that
     * session to PeerMediaDisposer to close it. With no session the chain only completes and logs.
     */
    override fun close(): Completable {
        return Completable
                .fromRunnable {
                    sessionSubject.onComplete()
                    activatedSubject.onComplete()
                    peerMedia.onComplete()
                }
                .andThen(peerMedia)
                .doOnSuccess(PeerMediaDisposer)
                .ignoreElement()
                .doOnComplete {
                    logd("disposed")
                }
    }

    /**
     * Builds a snapshot for debug logs, where a missing session or session id shows as None.
     */
    private fun describeState(): Map<String, Any?> {
        return mapOf(
                "peerMedia" to (peerMedia.value ?: "None"),
                "sessionId" to (sessionSubject.value ?: "None"),
                "activated" to activatedSubject.values
        )
    }

    /**
     * loggingEnabled is always true, so each call logs the message with the thread name and the
     * state snapshot.
     */
    private fun logd(message: String) {
        if (loggingEnabled) {
            val thread = Thread.currentThread()
            Logger.debug(tag, "$message @ ${thread.name}; ${describeState()}")
        }
    }

}
