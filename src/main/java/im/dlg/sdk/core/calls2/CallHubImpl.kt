/*
 * Coordinates a call's per-device peer connections by keeping a map from device id to
 * PeerConnectionService in a BehaviorSubject and deriving every public stream from it. Device
 * connect and disconnect events and RemoveDevice signals add or close map entries. Other incoming
 * signaling messages are filtered by type, paired with the sending device's node through
 * observeSignals and handed to a per-type mapper, and any replies are pushed to outgoingSignaling.
 * A Setup signal records the master device id and API version, which later replies and on-demand
 * node creation depend on. connect reports each node's first session id to the master; disconnect
 * closes the event bus, disposes all subscriptions, completes the subjects and hangs up each node.
 */
package im.dlg.sdk.core.calls2

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.rxjava2.filterSome
import com.gojuno.koptional.toOptional
import im.dlg.core.api.AnswerSignal
import im.dlg.core.api.CloseSignal
import im.dlg.core.api.CandidateListSignal
import im.dlg.core.api.CandidateSignal
import im.dlg.core.api.CompleteSignal
import im.dlg.core.api.IceServersSignal
import im.dlg.core.api.NameSignal
import im.dlg.core.api.OfferRequestSignal
import im.dlg.core.api.OfferSignal
import im.dlg.core.api.PeerSettings
import im.dlg.core.api.RemoveDeviceSignal
import im.dlg.core.api.SessionReadySignal
import im.dlg.core.api.SessionReportSignal
import im.dlg.core.api.SettingsSignal
import im.dlg.core.api.SetupSignal
import im.dlg.core.api.Signal
import im.dlg.core.api.StringSignal
import im.dlg.core.entity.Peer
import im.dlg.runtime.Logger2
import im.dlg.runtime.Metrics
import im.dlg.sdk.core.eventbus.EventBus
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import org.webrtc.AudioTrack

/**
 * Map changes and signal handling are moved onto the given scheduler, so the map is read and
 * replaced on that scheduler.
 */
class CallHubImpl(internal val ownPeerSettings: PeerSettings,
                  internal val factory: CallSessionFactory,
                  private val scheduler: Scheduler,
                  internal val eventBus: CallEventBus) : CallStatus {

    /**
     * Fixed at true, so logDebug always writes.
     */
    private val debugLogging: Boolean = true
    private val logTag = "CallHub"
    internal val disposables = CompositeDisposable()

    /**
     * Stays 0 until a Setup signal arrives, so any reply built before then is addressed to device
     * 0.
     */
    internal var masterDeviceId: Long = 0
    /**
     * Stays 0 until Setup; while it is below 2, observeSignals creates a node for any sender it
     * has not seen.
     */
    internal var callApiVersion: Int = 0

    /**
     * Each change emits a new map (addNode uses original + pair, closeNode uses it - deviceId), so
     * subscribers always see whole snapshots.
     */
    internal val nodeMap: BehaviorSubject<Map<Long, PeerConnectionService>> =
        BehaviorSubject.createDefault(emptyMap<Long, PeerConnectionService>())
    /**
     * Status text, None until a Setup or Name signal supplies one.
     */
    internal val name: BehaviorSubject<Optional<String>> =
        BehaviorSubject.createDefault<Optional<String>>(None)
    override fun observeStatus(): Observable<Optional<String>> = name

    /**
     * Every derived stream below starts here, so each nodeMap emission recomputes all of them.
     */
    private val nodes: Observable<Collection<PeerConnectionService>> = nodeMap.map(NodeMapValuesMapper)
    override fun observeParticipants(): Observable<Set<VideoTrackRenderer>> = participants
    override fun observeAudioTracks(): Observable<Set<AudioTrack>> = audioTracks
    private val fingerprints: Observable<FingerprintList> = nodes.map(NodeListMapper).map(NodeWrapMapper)
    override fun observeFingerprints(): Observable<FingerprintList> = fingerprints
    /**
     * startWith gives new subscribers an empty set at once, and distinctUntilChanged drops repeats
     * of an equal set.
     */
    private val participants: Observable<Set<VideoTrackRenderer>> = nodes.flatMap(NodeSetStreamMapper).startWith(emptySet<VideoTrackRenderer>()).distinctUntilChanged()
    private val audioTracks: Observable<Set<AudioTrack>> = nodes.flatMap(AudioTrackSetMapper).startWith(emptySet<AudioTrack>()).distinctUntilChanged()
    private val peerSignals: Observable<Set<Peer>> = nodes.map(NodeTrackSetMapper)
    /**
     * switchMap keeps only the inner stream of the latest snapshot, so a replaced map stops
     * affecting the result.
     */
    private val connectedNodes: Observable<Set<Peer>> = nodes.switchMap(NodeSetMapper).distinctUntilChanged()
    private val muted: Observable<Boolean> = nodes.map(NonEmptyMapper)
    override fun observeMuted(): Observable<Boolean> = muted
    private val connected: Observable<Boolean> = nodes.switchMap(HasNodesMapper).distinctUntilChanged()
    override fun observeConnected(): Observable<Boolean> = connected
    private val nodeIds: Observable<Set<Long>> = nodes.map(NodeIdSetMapper)

    /**
     * All subscriptions start at construction and are held in disposables, so disconnect ends
     * every one of them together.
     */
    init {
        // A repeated connect event for the same device is harmless because addNode skips ids
        // already in the map.
        disposables +=
            eventBus.incoming.ofType(EventBus.Companion.EventBusDeviceConnected::class.java).flatMapCompletable {
                addNode(it.deviceId, it.peer)
            }.subscribe()

        disposables +=
            eventBus.incoming.ofType(EventBus.Companion.EventBusDeviceDisconnected::class.java).flatMapCompletable {
                closeNode(it.deviceId)
            }.subscribe()

        disposables +=
            eventBus.incoming.ofType(EventBus.Companion.StopSignal::class.java).flatMapCompletable {
                disconnect()
            }.subscribe()

        // Setup does not go through observeSignals, because it has to set callApiVersion and
        // masterDeviceId before nodes are looked up. The hub answers the master with its own
        // settings.
        disposables +=
            eventBus.incomingSignaling.filter(SignalClassFilter(SetupSignal::class.java))
                .map(SignalIdentityMapper.of(SetupSignal::class.java)).observeOn(scheduler)
                .subscribe { (deviceId, message) ->
                    masterDeviceId = deviceId
                    /* set api version */ callApiVersion = message.apiVersion ?: 0
                    // An old version is only logged; processing continues.
                    if (callApiVersion < 1) {
                        logInfo("call api version is $callApiVersion, which is less than " +
                            "minimal 1")
                    }
                    /* save name */ name.onNext(message.name.toOptional())
                    eventBus.outgoingSignaling.onNext(
                        CallEventBusMessage(masterDeviceId,
                            SettingsSignal(ownPeerSettings)))
                }

        disposables +=
            eventBus.incomingSignaling.filter(SignalClassFilter(CloseSignal::class.java))
                .map(SignalIdentityMapper.of(CloseSignal::class.java))
                .observeSignals()
                .flatMapCompletable(SendBindMapper)
                .subscribe()

        disposables +=
            eventBus.incomingSignaling.filter(SignalClassFilter(CompleteSignal::class.java))
                .map(SignalIdentityMapper.of(CompleteSignal::class.java))
                .observeSignals()
                .flatMapMaybe(SendCompleteMapper)
                .subscribe()

        // Closes the device named in the signal payload, not the sender, and skips observeSignals,
        // so no node is created for it.
        disposables +=
            eventBus.incomingSignaling.filter(SignalClassFilter(RemoveDeviceSignal::class.java))
                .map(SignalIdentityMapper.of(RemoveDeviceSignal::class.java))
                .flatMapCompletable {
                    closeNode(it.signal.deviceId)
                }.subscribe()

        // The mapper's result supplies deviceId, sessionId and sdp, which are wrapped in an
        // OfferSignal that carries the hub's own settings back to that device.
        disposables +=
            eventBus.incomingSignaling.filter(SignalClassFilter(OfferRequestSignal::class.java))
                .map(SignalIdentityMapper.of(OfferRequestSignal::class.java))
                .observeSignals()
                .flatMapMaybe(SendOfferMapper)
                .map {
                    CallEventBusMessage(it.deviceId,
                        OfferSignal(it.sessionId, it.sdp, ownPeerSettings))
                }
                .subscribe({ eventBus.outgoingSignaling.onNext(it) }) {
                    ErrorLogger.accept(it)
                }

        // Each result yields two messages in order: the Answer to the offering device, then
        // SessionReady to the master.
        disposables +=
            eventBus.incomingSignaling.filter(SignalClassFilter(OfferSignal::class.java))
                .map(SignalIdentityMapper.of(OfferSignal::class.java))
                .observeSignals()
                .flatMapMaybe(SendAnswerMapper)
                .flatMap {
                    Observable.just(
                        CallEventBusMessage(it.deviceId,
                            AnswerSignal(it.sessionId, it.sdp)),
                        CallEventBusMessage(masterDeviceId,
                            SessionReadySignal(it.deviceId, it.sessionId)))
                }
                .subscribe { eventBus.outgoingSignaling.onNext(it) }

        // No reply goes to the answering device; only the master is told the session is ready.
        disposables +=
            eventBus.incomingSignaling.filter(SignalClassFilter(AnswerSignal::class.java))
                .map(SignalIdentityMapper.of(AnswerSignal::class.java))
                .observeSignals()
                .flatMapMaybe(SendAnswerSdpMapper)
                .map {
                    CallEventBusMessage(masterDeviceId,
                        SessionReadySignal(it.deviceId, it.sessionId))
                }
                .subscribe { eventBus.outgoingSignaling.onNext(it) }

        disposables +=
            eventBus.incomingSignaling.filter(SignalClassFilter(CandidateSignal::class.java))
                .map(SignalIdentityMapper.of(CandidateSignal::class.java))
                .observeSignals()
                .flatMapCompletable(SendCandidateMapper)
                .subscribe()

        disposables +=
            eventBus.incomingSignaling.filter(SignalClassFilter(CandidateListSignal::class.java))
                .map(SignalIdentityMapper.of(CandidateListSignal::class.java))
                .observeSignals()
                .flatMapCompletable(SendCandidateListMapper)
                .subscribe()

        disposables +=
            eventBus.incomingSignaling.filter(SignalClassFilter(IceServersSignal::class.java))
                .map(SignalIdentityMapper.of(IceServersSignal::class.java))
                .observeSignals()
                .flatMapCompletable(SendIceServersMapper)
                .subscribe()

        // The name is updated without going through observeSignals, so it needs no node.
        disposables +=
            eventBus.incomingSignaling.filter(SignalClassFilter(NameSignal::class.java))
                .map(SignalIdentityMapper.of(StringSignal::class.java))
                .map(ExtractStringMapper)
                .subscribe { name.onNext(it) }

        // Events produced by the nodes are reported to Metrics under their name and properties.
        disposables +=
            nodes.flatMap(FlattenNodesMapper)
                .flatMap(NodeStreamMapper)
                .subscribe { Metrics.reportEvent(Metrics.Event(it.name, it.properties)) }

        // Messages produced by the nodes themselves are forwarded to outgoing signaling.
        disposables +=
            nodes.flatMap(FlattenNodeListMapper)
                .flatMap(NodePairMapper)
                .subscribe { eventBus.outgoingSignaling.onNext(it) }
    }

    /**
     * Uses only the nodes present when subscribed. For each node it waits for the first session
     * id; a node whose first value is None is skipped. Every other node sends one
     * SessionReportSignal to the master, and the Completable finishes once all nodes are handled.
     */
    override fun connect(): Completable {
        return nodes.firstElement()
            .flatMapObservable(NodeFlowMapper)
            .observeOn(scheduler)
            .flatMapMaybe { node ->
                node.observeSessionId().firstElement().filterSome()
                    .map {
                        CallEventBusMessage(masterDeviceId,
                            SessionReportSignal(node.getDeviceId(), it))
                    }
            }
            .doOnNext(Consumer<CallEventBusMessage<SessionReportSignal>> {
                eventBus.outgoingSignaling.onNext(it)
            })
            .ignoreElements()
    }

    /**
     * Order matters. The bus is closed and handlers are disposed first, so no signal can add nodes
     * during shutdown. The current snapshot is then read and nodeMap is completed so no further
     * snapshots appear, and finally each node is hung up.
     */
    override fun disconnect(): Completable {
        return Completable.fromRunnable(Runnable {
            eventBus.close()
            disposables.dispose()
            name.onComplete()
        }).subscribeOn(scheduler).andThen(nodes.firstElement()
            .doOnSuccess(Consumer<Collection<PeerConnectionService>> {
                nodeMap.onComplete()
            }).flatMapObservable(NodeFlattenMapper))
            .observeOn(scheduler)
            .flatMapCompletable(NodeHangupMapper)
            .doOnComplete(Action {
                logDebug("disposed")
            })
    }

    /**
     * Runs only when subscribed, on the scheduler. A session is created only for an absent id, so
     * map {5} plus 5 stays {5}, while plus 7 becomes {5, 7}.
     */
    internal fun addNode(deviceId: Long,
                         peer: Peer?): Completable {
        return Completable.fromRunnable(Runnable {
            val original = nodeMap.value ?: emptyMap()
            if (!original.containsKey(deviceId)) {
                val pcs = factory.createDeviceSession(deviceId, peer)
                nodeMap.onNext(original + (deviceId to pcs))
            }
        }).subscribeOn(scheduler)
    }

    internal fun closeNode(deviceId: Long): Completable {
        // The id is removed from the map before its session is closed. An unknown id re-emits an
        // equal map and completes without closing anything.
        return nodeMap.firstElement().observeOn(scheduler)
            .flatMapCompletable {
                nodeMap.onNext(it - deviceId)
                it[deviceId]?.close() ?: Completable.complete()
            }
    }

    // Makes sure the sending device has a node (older call APIs announce no devices) and pairs each message with it
    private fun <T : Signal> Observable<CallEventBusMessage<T>>.observeSignals(): Observable<PeerNodeMessage<T>> {
        // For version 2 and above no node is created, so a message waits for the first snapshot
        // whose lookup yields a node. It is dropped if nodeMap completes first.
        return observeOn(scheduler).flatMapSingle { message ->
            when {
                callApiVersion < 2 -> addNode(message.getPeerId(), null).toSingleDefault(message)
                else -> Single.just(message)
            }
        }.flatMapMaybe { message ->
            this@CallHubImpl.nodeMap.map(NodeLookupMapper(message))
                .filterSome()
                .map(NodeBindMapper(message))
                .firstElement()
        }
    }

    /**
     * Pairs the typed signal with the node resolved for its sender, as the per-type mappers
     * receive it.
     */
    data class PeerNodeMessage<T : Signal>(val node: PeerConnectionService,
                                           val signal: T)

    /**
     * After onComplete the subjects hold no value, so the snapshot falls back to an empty key set
     * and the literal "None".
     */
    private fun stateSnapshot(): Map<String, Any> {
        return mapOf("nodes" to (nodeMap.value ?: emptyMap()).keys,
            "masterDeviceId" to masterDeviceId,
            "callApiVersion" to callApiVersion,
            "name" to (name.value ?: "None"))
    }

    /**
     * Appends the current thread name and the state snapshot to the message.
     */
    internal fun logInfo(s: String) {
        Logger2.log(logTag, "$s @ ${Thread.currentThread().name}; ${stateSnapshot()}")
    }

    /**
     * Same format as logInfo, sent to the debug channel.
     */
    internal fun logDebug(s: String) {
        if (debugLogging)
            Logger2.debug(logTag, "$s @ ${Thread.currentThread().name}; ${stateSnapshot()}")
    }
}
