/*
 * Runs voice and video calls on top of WebRTC. It turns messenger call updates and phone telephony
 * events into call starts and ends, and keeps a set of active CallHolders, each pairing a
 * CallController with its CallPresenter. bindMessenger starts listening and registers the
 * telephony receiver; release disposes every stored subscription and unregisters that receiver.
 * Incoming-call updates may create holders, handled or disposed updates end matching ones, and
 * phone-call events end all of them. The stream work that reads or changes the active set is
 * routed to the Android main thread.
 */
package im.dlg.sdk.core.calls2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import im.dlg.core.entity.CallDisposalReason
import im.dlg.core.api.OutPeer
import im.dlg.core.api.PeerSettings
import im.dlg.core.api.RejectReason
import im.dlg.core.api.rpc.RequestCreateCall
import im.dlg.core.api.rpc.RequestRejectCall
import im.dlg.core.entity.updates.UpdateCallDisposed
import im.dlg.core.entity.updates.UpdateCallHandled
import im.dlg.core.entity.updates.UpdateIncomingCall
import im.dlg.core.entity.AppSettings
import im.dlg.core.entity.EntityConverter
import im.dlg.core.entity.NotificationMode
import im.dlg.core.entity.Peer
import im.dlg.core.modules.ModuleContext
import im.dlg.core.network.parser.Update
import im.dlg.runtime.Logger2
import im.dlg.runtime.actors.entity.ActorEntity
import im.dlg.runtime.mvvm.Observable as ObservableValue
import im.dlg.sdk.DialogSDK
import im.dlg.core.Messenger
import im.dlg.sdk.controllers.calls.ActiveCallNotifier
import im.dlg.sdk.controllers.calls.CallAction
import im.dlg.sdk.controllers.calls.CallPresenter
import im.dlg.sdk.controllers.calls.PeerToastAction
import im.dlg.sdk.core.RequestExecutor
import im.dlg.sdk.core.audio.AudioOutput
import im.dlg.sdk.core.audio.AudioRouter
import im.dlg.sdk.core.eventbus.UpdateRouter
import im.dlg.sdk.receivers.TelephonyEventsReceiver
import im.dlg.sdk.returnToCall.ObserveActiveCallService
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.Callable
import org.webrtc.PeerConnectionFactory
import org.webrtc.voiceengine.WebRtcAudioUtils

/**
 * stateSource may be null, and in that case Do Not Disturb is never treated as active.
 */
class CallModule constructor(
        private val config: CallConfiguration,
        private val eventBusModule: UpdateRouter,
        private val moduleContext: ModuleContext,
        private val androidContext: Context,
        private val stateSource: ObservableValue<AppSettings>?
) {

    companion object

    /**
     * Set by bindMessenger and cleared by release. While it is null, onIncomingCall treats the
     * phone line as idle.
     */
    private var callReceiver: TelephonyEventsReceiver? = null

    private val TAG = "CallModule"
    private val LOG = true

    private val audioRouter: AudioRouter = AudioRouter(androidContext)
    /**
     * One PeerSettings instance is passed to every CallImpl this module creates, both incoming and
     * outgoing.
     */
    private val audioConfig: PeerSettings =
            PeerSettings(true, false, false, null)

    val audioOutput: Observable<AudioOutput> = audioRouter.audioOutput
    val bluetoothConnected: Observable<Boolean> = audioRouter.bluetoothConnected

    /**
     * An immutable set that is replaced on every change, so a snapshot taken by endAllCalls or
     * endCallWithReason stays unchanged while the new set is written.
     */
    private var activeCalls: Set<CallHolder> = emptySet()
    /**
     * Ids are added here and none are removed in this class, so a repeated incoming-call update
     * for an id already seen is ignored even after that call has ended.
     */
    private var handledCallIds: Set<Long> = emptySet()
    /**
     * Holds the update subscriptions and the per-call state subscriptions added by spawnPresenter,
     * so release stops both kinds.
     */
    private var subscriptions: List<Disposable> = emptyList()

    /**
     * WebRTC is initialised when the module is built, and the WebRTC echo canceler and noise
     * suppressor are turned on before any call is created.
     */
    init {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(androidContext)
                .createInitializationOptions())
        WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true)
        WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true)
    }

    fun toggleLoudspeaker(): Completable =  audioRouter.toggleLoudspeaker()

    fun toggleBluetooth(): Completable =  audioRouter.toggleBluetooth()

    fun bindMessenger(messenger: Messenger) {
        // The plain messenger updates are merged with the filtered and transformed call updates.
        // Each ofType chain below subscribes to this merged stream on its own.
        val updateObservable = messenger.observeUpdates().ofType(Update::class.java)
        val callUpdates = Observable.merge(updateObservable,
                messenger.callUpdatesFiltered()
                        .filter(CallIdPresenceFilter)
                        .flatMapMaybe(VoipPushTransformer()))

        subscriptions += callUpdates.subscribe(Consumer<Update> { logMessage("Received $it") })

        // The incoming-call fields are unpacked here and handed to onIncomingCall after moving to
        // the main thread.
        subscriptions += callUpdates.ofType(UpdateIncomingCall::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable { update -> onIncomingCall(update.getCallId(), update.getEventBusId(), update.getPeer(), update.getOutPeer(), update.isVideo)
                }.subscribe()

        subscriptions += callUpdates.ofType(UpdateCallHandled::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable { update -> endCall(update.getCallId()) }
                .subscribe()

        subscriptions += callUpdates.ofType(UpdateCallDisposed::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable { update ->
                    endCallWithReason(update.getCallId(), update.getReason())
                }
                .subscribe()

        val receiver = TelephonyEventsReceiver(androidContext)

        // Only events that pass AnsweredOrStartedFilter end every active call, on the main thread.
        subscriptions += receiver
                .observeEvents()
                .filter(AnsweredOrStartedFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapCompletable {endAllCalls() }
                .subscribe()

        // The receiver is registered only after its event subscription exists, and is then stored
        // for the idle check and for release.
        receiver.register()
        callReceiver = receiver
    }

    /**
     * A second call finds an empty list and a null receiver, so it does nothing.
     */
    fun release() {
        for (c in subscriptions) {
            c.dispose()
        }
        subscriptions = emptyList()
        if (callReceiver != null) {
            callReceiver!!.unregister()
        }
        callReceiver = null
    }

    @JvmOverloads
    fun getCallPresenter(peer: Peer, video: Boolean = false): CallAction {
        val instance = DialogSDK.get()
        val config = instance.configuration

        return if (config.canCallPeer(peer)) {
            if (activeCalls.isEmpty()) {
                createOutgoingCall(peer, video).presenter
            } else
                ActiveCallNotifier
        } else
            PeerToastAction(peer)
    }

    /**
     * Matches the UUID extra against CallHolder.callUuid, which is the call's peerName. The result
     * is null when no holder matches.
     */
    fun findPresenterFromBundle(bundle: Bundle): CallPresenter? {
        val callUuid = bundle.getString("im.dlg.call.CALL_UUID_EXTRA")
        val callHolder = activeCalls
            .firstOrNull({ c -> c.callUuid == callUuid})

        return callHolder?.presenter
    }

    fun findPresenterFromIntent(intent: Intent): CallPresenter? {
        val callUuid = intent.getStringExtra("im.dlg.call.CALL_UUID_EXTRA")

        logMessage("obtainCallPresenterFromIntent $callUuid")

        val callHolder = activeCalls.firstOrNull({ c -> c.callUuid == callUuid})

        return callHolder?.presenter
    }

    /**
     * The checks run in order: ids seen before, then an active call with the same id, then the
     * busy conditions. If the same id arrives through both merged sources, the second copy
     * completes at once without touching activeCalls.
     */
    private fun onIncomingCall(callId: Long, eventBusId: String, rxPeer: Peer, rxRemoteOutPeer: im.dlg.core.entity.OutPeer?, isVideo: Boolean?): Completable {
        return Completable
                .unsafeCreate(CompletableSource {
                    logMessage("onIncomingCall subscribe $callId")
                    if (handledCallIds.contains(callId)) {
                        logMessage("onIncomingCall filter double updates about incoming call $callId")
                        it.onComplete()
                        return@CompletableSource
                    } else {
                        // The id is recorded before any other check, so even a call that is
                        // rejected as busy is never handled twice.
                        handledCallIds = handledCallIds + callId
                    }

                    val hasDuplicateCall = activeCalls.any({ a -> a.callId == callId })
                    if (hasDuplicateCall) {
                        logMessage("onIncomingCall ignore any incoming call if we already have running call with such call id $callId")
                        it.onComplete()
                        return@CompletableSource
                    }

                    val hasActiveCall = activeCalls.isNotEmpty()
                    val idleGsmCall = callReceiver == null || callReceiver!!.isIdle
                    val dnd = isDoNotDisturbActive()

                    // Any active call, a non-idle phone line or Do Not Disturb rejects the call
                    // with BUSY. Here the Completable finishes only when that reject request does,
                    // and it carries the request's error.
                    if (hasActiveCall || !idleGsmCall || dnd) {
                        logMessage("onIncomingCall reject call if we're on a GSM call now $callId")
                        RequestExecutor.execute(
                                moduleContext.dialogApi,
                                RequestRejectCall(callId, RejectReason.BUSY))
                        .ignoreElement().subscribe(it)
                    }
                    else {
                        // A null isVideo is treated as an audio call.
                        createCallHolder(callId, rxPeer, eventBusId, rxRemoteOutPeer, isVideo?:false)
                        it.onComplete()
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Holders are selected only when their call is video and their id matches. Each passes through
     * CallHolderStateFlow, is removed from activeCalls on the main thread, and is then handed to
     * HolderEnableCompletable.
     */
    private fun endCall(callId: Long): Completable {
        val startedCalls: List<CallHolder> = activeCalls
                .filter({ c -> c.call.isVideo && c.callId == callId })

        return Observable.fromIterable(startedCalls)
                .flatMapMaybe(CallHolderStateFlow)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(Consumer<CallHolder> {h -> activeCalls = activeCalls - h})
                .flatMapCompletable(HolderEnableCompletable)
    }

    /**
     * The matching holders are removed from activeCalls as soon as the Single is subscribed,
     * before any end request starts. Each one then ends according to the reason given.
     */
    private fun endCallWithReason(callId: Long, reason: CallDisposalReason?): Completable {

        return Single
                .create(SingleOnSubscribe<List<CallHolder>> {
                    val holders = activeCalls.filter { p -> p.callId == callId}
                    activeCalls = activeCalls - holders
                    it.onSuccess(holders)
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.trampoline()) // already on the main thread: ends the call before its bus stops
                .flatMapObservable(CallHolderFlattener)
                .flatMapCompletable(EndCallMapper(reason))
    }

    /**
     * The set is taken and cleared before ending starts, so the returned Completable covers
     * exactly those calls. With no active calls, merge of the empty list completes at once.
     */
    private fun endAllCalls(): Completable {
        return Completable
                .unsafeCreate(CompletableSource {
                    val holders = activeCalls
                    activeCalls = emptySet()
                    Completable.merge(holders.map { h -> h.call.end() }).subscribe(it)
                })
                .subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * As a data class, equality covers both call and presenter, and set removal by holder depends
     * on that.
     */
    internal data class CallHolder(
        val call: CallController,
        val presenter: CallPresenter
    ) {
        val callId: Long?
            get() = call.callId

        val callUuid: String?
            get() = call.peerName
    }

    /**
     * With an out peer, the user is loaded first and a load error is swallowed, so CallInfo is
     * emitted either way. Without one, CallInfo is emitted immediately. The seventh CallImpl
     * argument is false here and true in createOutgoingCall.
     */
    private fun createCallHolder(callId: Long, rxUser: Peer, eventBusId: String, rxOutPeer: im.dlg.core.entity.OutPeer?, isVideoCall: Boolean): CallHolder {
        val callInfo: Single<CallImpl.Companion.CallInfo>

        if (rxOutPeer != null) {
            callInfo = RequestExecutor
                    .toCompletable(moduleContext.usersModule.loadUser(rxOutPeer.peerId))
                    .onErrorComplete()
                    .toSingleDefault(CallImpl.Companion.CallInfo(callId, eventBusId))
        }
        else {
            callInfo = Single
                    .just(CallImpl.Companion.CallInfo(callId, eventBusId))
        }

        val call = CallImpl(config, callInfo, moduleContext.dialogApi, eventBusModule, audioConfig, rxUser, false, isVideoCall)
        return spawnPresenter(call)
    }

    private fun createOutgoingCall(peer: Peer, video: Boolean): CallHolder {
        // This Single is lazy, so the out peer lookup and the RequestCreateCall request run only
        // when it is subscribed, and the response is then mapped by EventBusKeyMapper.
        val callInfo: Single<CallImpl.Companion.CallInfo> = Single
                .fromCallable(Callable { moduleContext.getOutPeer(peer) })
                .flatMap { outPeer: OutPeer ->
                    RequestExecutor.request(moduleContext.dialogApi, RequestCreateCall(outPeer, 18000L, video))
                }
                .map(EventBusKeyMapper)
        val call = CallImpl(config, callInfo, moduleContext.dialogApi, eventBusModule, audioConfig, peer, true, video)
        return spawnPresenter(call)
    }

    /**
     * The holder is added before the service starts. Its state subscription removes the holder
     * when the call's state stream completes. Because that subscription is stored in
     * subscriptions, release stops this removal too.
     */
    private fun spawnPresenter(call: CallController): CallHolder {
        val presenter = CallPresenter(androidContext, call, audioRouter)
        val holder = CallHolder(call, presenter)
        logMessage("subscribeAndSpawnPresenter cid=${call.peerName}")

        activeCalls += holder
        androidContext.startService(Intent(androidContext, ObserveActiveCallService::class.java)) // the "return to call" bar's source
        val stateDisposable = call.observeState()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(Action {
                    activeCalls -= holder
                })
                .subscribe()

        subscriptions += stateDisposable
        return holder
    }

    private fun isDoNotDisturbActive(): Boolean {
        // If stateSource or its current value is null, the comparison is false.
        return stateSource?.get()?.mode == NotificationMode.DONOTDISTURB
    }

    private fun logMessage(text: String) {
        // LOG is a constant true, so every message reaches Logger2 tagged with the current thread
        // name.
        if (!LOG) {
            return
        }

        val context = getLogContext()
        Logger2.debug(TAG, "$text @ ${Thread.currentThread().name}; $context")
    }

    private fun getLogContext(): String {
        return ""
    }

    /**
     * Spreads the list of removed holders into one emission per holder for flatMapCompletable.
     */
    private object CallHolderFlattener : Function<List<CallHolder>, Observable<CallHolder>> {
        override fun apply(it: List<CallHolder>): Observable<CallHolder> = Observable.fromIterable(it)
    }

    private class EndCallMapper(
            private val reason: CallDisposalReason?
    ) : Function<CallHolder, CompletableSource> {
        /**
         * BUSY maps to endBusy and REJECTED maps to endDeclined. Any other reason, including null,
         * calls end(true).
         */
        override fun apply(it: CallHolder): CompletableSource {
            when(reason) {
                CallDisposalReason.BUSY  -> return it.call.endBusy()
                CallDisposalReason.REJECTED -> return it.call.endDeclined()
                else -> return it.call.end(true)
            }
        }
    }
}
