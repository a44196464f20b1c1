package im.dlg.sdk.core.calls2

import android.content.Intent
import com.gojuno.koptional.Optional
import im.dlg.core.api.PeerSettings
import im.dlg.core.api.RejectReason
import im.dlg.core.api.SettingsSignal
import im.dlg.core.api.rpc.RequestRejectCall
import im.dlg.core.entity.Peer
import im.dlg.core.network.ApiClient
import im.dlg.core.rpc.JoinBusRequest
import im.dlg.core.rpc.LeaveBusRequest
import im.dlg.runtime.Logger2
import im.dlg.sdk.core.RequestExecutor
import im.dlg.sdk.core.eventbus.EventBus
import im.dlg.sdk.core.eventbus.UpdateRouter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import java.util.UUID

/**
 * One call with a peer. An outgoing call is created on the server (callInfo) and rings until the callee
 * answers; an incoming one rings until answered or declined. Answering (or, for the caller, creating) joins
 * the call's event bus, where the server introduces the devices and the call hub sets up the media with
 * each of them; the call is in progress once a peer's media is connected. Leaving the bus ends the call.
 */
class CallImpl(
        private val config: CallConfiguration,
        private val callInfo: Single<CallInfo>,
        private val dialogApi: ApiClient,
        private val eventBusModule: UpdateRouter,
        private val ownSettings: PeerSettings,
        private val peer: Peer,
        private val outgoing: Boolean,
        private val video: Boolean
) : CallController {

    companion object {
        private const val TAG = "CallImpl"

        data class CallInfo(val callId: Long, val eventBusId: String)
    }

    private val uuid = UUID.randomUUID().toString()
    private val disposables = CompositeDisposable()
    private val state = BehaviorSubject.createDefault(
            if (outgoing) CallController.CallState.CONNECTING_TO_SERVER else CallController.CallState.RINGING)
    private val muted = BehaviorSubject.createDefault(false)
    private val held = BehaviorSubject.createDefault(false)
    private val ownVideo = BehaviorSubject.createDefault<Set<VideoTrackRenderer>>(emptySet())
    private val theirVideo = BehaviorSubject.createDefault<Set<VideoTrackRenderer>>(emptySet())
    private val fingerprints = BehaviorSubject.createDefault(FingerprintList.empty)
    private val callName = BehaviorSubject.createDefault<Optional<String>>(com.gojuno.koptional.None)

    private var info: CallInfo? = null
    private var session: WebRtcSession? = null
    private var eventBus: DeviceCallEventBus? = null
    private var hub: CallHubImpl? = null
    private var answered = outgoing
    private var declined = false
    private var busy = false
    private var screenCapture: Intent? = null

    override var callId: Long? = null
        private set

    override var startTime: Long = 0
        private set

    init {
        disposables += callInfo.subscribe({
            info = it
            callId = it.callId
            if (outgoing && state.hasComplete()) { // hung up before the server confirmed it: joining and leaving its bus ends it for the callee
                RequestExecutor.execute(dialogApi, JoinBusRequest(it.eventBusId, 1)).flatMap { _ -> RequestExecutor.execute(dialogApi, LeaveBusRequest(it.eventBusId, 1)) }
                        .subscribe({}, { e -> Logger2.error(TAG, e) })
            } else if (outgoing) {
                state.onNext(CallController.CallState.RINGING)
                join()
            }
        }, {
            Logger2.error(TAG, it)
            finish()
        })
    }

    // Joins the call's event bus and lets the call hub connect the media with the devices the server introduces
    @Synchronized
    private fun join() {
        val callInfo = info ?: return
        if (hub != null || state.value == CallController.CallState.ENDED) {
            return
        }
        val scheduler = SchedulerFactory()
        val webRtc = WebRtcSession(config, video && config.video.enabled)
        val factory = CallSessionFactoryImpl(webRtc, eventBusModule, dialogApi, callInfo.eventBusId, scheduler, !outgoing)
        val bus = factory.createEventBus()
        val callHub = CallHubImpl(ownSettings, factory, scheduler, bus)
        session = webRtc
        eventBus = bus
        hub = callHub
        disposables += webRtc.videoTracks.subscribe { ownVideo.onNext(it) }
        disposables += callHub.observeParticipants().subscribe { theirVideo.onNext(it) }
        disposables += callHub.observeFingerprints().subscribe { fingerprints.onNext(it) }
        disposables += callHub.observeStatus().subscribe { callName.onNext(it) }
        disposables += callHub.observeConnected().filter { it }.firstElement().subscribe {
            startTime = System.currentTimeMillis()
            state.onNext(CallController.CallState.IN_CALL)
        }
        disposables += bus.getMessages().ofType(EventBus.Companion.StopSignal::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { finish() }
    }

    // Tells the server (the call's master device) what this device sends now
    private fun reportSettings() {
        val bus = eventBus ?: return
        val callHub = hub ?: return
        val sending = !(held.value ?: false)
        val settings = PeerSettings(sending && !(muted.value ?: false), sending && ownVideo.value.orEmpty().isNotEmpty(),
                false, ownSettings.settings)
        bus.getSignalSink().onNext(CallEventBusMessage(callHub.masterDeviceId, SettingsSignal(settings)))
    }

    @Synchronized
    private fun finish() {
        if (state.value == CallController.CallState.ENDED) {
            return
        }
        val callHub = hub
        val webRtc = session
        hub = null
        session = null
        eventBus = null
        state.onNext(CallController.CallState.ENDED)
        if (callHub != null) {
            callHub.disconnect()
                    .andThen(webRtc?.close() ?: Completable.complete())
                    .subscribe({}, { Logger2.error(TAG, it) })
        }
        state.onComplete()
    }

    override fun getCallData(): CallConfiguration = config

    override fun handleIntent(msgIntent: Intent) {
        screenCapture = msgIntent
        session?.screenCaptureIntent = msgIntent
    }

    override val intent: Intent?
        get() = screenCapture

    /**
     * Ends the call: leaves its event bus (the server then ends it for the peer). An incoming call not yet
     * answered is rejected instead, unless reasonSubmitToServer is set: the server already ended it.
     */
    override fun end(reasonSubmitToServer: Boolean): Completable = Completable.fromAction {
        val id = callId
        if (!answered && !reasonSubmitToServer && id != null) {
            RequestExecutor.execute(dialogApi, RequestRejectCall(id, RejectReason.BUSY))
                    .subscribe({}, { Logger2.error(TAG, it) })
        }
        finish()
    }

    override fun getPeer(): Peer = peer

    /** True for a call this device started. */
    override val isConnected: Boolean
        get() = outgoing

    /** True for a call that came in. */
    override val isVideo: Boolean
        get() = !outgoing

    /** True once the callee declined the call. */
    override val isDeclined: Boolean
        get() = declined

    /** True once the callee turned out to be busy. */
    override val isBusy: Boolean
        get() = busy

    /** The call's key on this device (what the call screen is opened with). */
    override val peerName: String
        get() = uuid

    override val duration: Long?
        get() = if (startTime == 0L) null else System.currentTimeMillis() - startTime

    /** Whether the microphone is muted. */
    override fun observeMuted(): Observable<Boolean> = muted

    /** Whether the call is on hold. */
    override fun observeHeld(): Observable<Boolean> = held

    /** The video this device sends. */
    override fun observeParticipants(): Observable<Set<VideoTrackRenderer>> = ownVideo

    /** The video the peers send. */
    override fun observeAdded(): Observable<Set<VideoTrackRenderer>> = theirVideo

    override fun observeState(): Observable<CallController.CallState> = state

    /** The fingerprints of the media sessions (the emoji the peers compare). */
    override fun observeFingerprints(): Observable<FingerprintList> = fingerprints

    /** The name the server gives the call, if any. */
    override fun observePeerName(): Observable<Optional<String>> = callName

    override fun accept(): Completable = Completable.fromAction {
        if (!answered && state.value == CallController.CallState.RINGING) {
            answered = true
            state.onNext(CallController.CallState.ANSWERING)
            join()
        }
    }

    /** Declines an incoming call; the caller is told it was declined. */
    override fun decline(): Completable = Completable.fromAction {
        val id = callId
        if (!answered && id != null) {
            RequestExecutor.execute(dialogApi, RequestRejectCall(id, null))
                    .subscribe({}, { Logger2.error(TAG, it) })
        }
        finish()
    }

    override fun hangUp(): Completable = end(false)

    override fun mute(): Completable = setMuted(true)

    override fun unmute(): Completable = setMuted(false)

    override fun enableVideo(): Completable =
            Completable.defer { if (ownVideo.value.orEmpty().isEmpty()) toggleVideo() else Completable.complete() }

    /** The server ended the call as declined by the callee. */
    override fun endDeclined(): Completable = Completable.fromAction {
        declined = true
        finish()
    }

    /** The server ended the call: the callee was busy. */
    override fun endBusy(): Completable = Completable.fromAction {
        busy = true
        finish()
    }

    override fun toggleMute(): Completable = Completable.defer { setMuted(!(muted.value ?: false)) }

    private fun setMuted(value: Boolean): Completable = Completable.defer {
        val webRtc = session
        if (muted.value == value) {
            Completable.complete()
        } else if (webRtc == null) {
            Completable.fromAction { muted.onNext(value) }
        } else {
            webRtc.toggleAudio().doOnComplete {
                muted.onNext(value)
                reportSettings()
            }
        }
    }

    override fun toggleHold(): Completable = Completable.defer {
        val webRtc = session ?: return@defer Completable.complete()
        webRtc.toggleVideo().doOnComplete {
            held.onNext(!(held.value ?: false))
            reportSettings()
        }
    }

    override fun toggleVideo(): Completable = Completable.defer {
        val webRtc = session ?: return@defer Completable.complete()
        webRtc.switchToCamera().doOnComplete { reportSettings() }
    }

    override fun toggleVideoType(): Completable = Completable.defer {
        session?.toggleCamera() ?: Completable.complete()
    }

    override fun toggleScreenSharing(): Completable = Completable.defer {
        val webRtc = session ?: return@defer Completable.complete()
        webRtc.switchToScreenShare().doOnComplete { reportSettings() }
    }
}
