/*
 * Binds one call to a call screen: it turns streams from the CallController (state, participants,
 * mute, hold, fingerprints, peer name) and from the call module (audio output, bluetooth) into
 * calls on a CallView, and passes button presses back to the controller or module. Subscriptions
 * that live as long as the presenter (beeper, audio routing, auto-opening the screen, button
 * actions) go into `disposables`. Subscriptions tied to a view go into a per-view
 * CompositeDisposable that attachView creates and detachView disposes. The viewVisible subject is
 * shared with the beeper and audio routing and is driven by startSecureMode and stopSecureMode;
 * stopping on an ended call tears the presenter down. A proximity wake lock is held while a view
 * is attached and no video tracks are shown.
 */
package im.dlg.sdk.controllers.calls

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.text.TextUtils
import im.dlg.core.entity.Peer
import im.dlg.core.entity.PeerType
import im.dlg.runtime.mvvm.TextValue
import im.dlg.sdk.R
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.callstate.ActiveCallEvent
import im.dlg.sdk.core.toValueObservable
import im.dlg.sdk.core.audio.AudioRouter
import im.dlg.sdk.core.calls2.CallAudioRouting
import im.dlg.sdk.core.calls2.CallBeeper
import im.dlg.sdk.core.calls2.CallConfiguration
import im.dlg.sdk.core.calls2.CallController
import im.dlg.sdk.core.calls2.VideoSourceType
import im.dlg.sdk.core.calls2.VideoTrackRenderer
import im.dlg.sdk.util.CallTimeFormatter
import im.dlg.sdk.core.modules.calls.callModule
import im.dlg.sdk.util.Messengers
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

/**
 * Extends CallAction so that perform can launch the call screen from any activity.
 */
class CallPresenter(private val context: Context, val call: CallController, audioRouter: AudioRouter) : CallAction() {
    /**
     * A BehaviorSubject replays the latest value to new subscribers. toggleControlButtons flips
     * it, the first ENDED state sets it to true, and an empty added-track list on a call that has
     * not ended sets it back to false.
     */
    private val controlButtonsHidden = BehaviorSubject.createDefault(false)
    /**
     * True between startSecureMode and stopSecureMode. Besides the beeper and audio routing,
     * statusObservable reads it, so an ended call maps to DISPOSED only while the screen is not
     * visible.
     */
    private val viewVisible = BehaviorSubject.createDefault(false)

    /**
     * Lives as long as the presenter and is disposed only in disposeSubscriptions, so work added
     * here keeps running across detachView.
     */
    private val disposables = CompositeDisposable()
    private val callNotifier: CallNotificationHelper = CallNotificationHelper(context, this)
    private val beeper: CallBeeper = CallBeeper(context, call, viewVisible)
    private val audioRouting: CallAudioRouting = CallAudioRouting(audioRouter, call, viewVisible)

    private val statusObservable: Observable<CallScreenState>
    /**
     * Null whenever no lock is held; acquireWakeLock creates a lock only from null, and
     * releaseWakeLock always resets it to null.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private var viewDisposable: Disposable? = null
    private var view: CallView? = null

    val callId: String
        get() = call.peerName

    val callKind: CallConfiguration
        get() = call.getCallData()

    val peer: Peer
        get() = call.getPeer()

    /**
     * Returns call.isVideo, the same flag the state and status mappings use to tell the
     * ringing-incoming case apart.
     */
    val isIncoming: Boolean
        get() = call.isVideo

    init {

        // The checks run in order. For example, ENDED with viewVisible false and isBusy true
        // yields DISPOSED, not BUSY. Because viewVisible starts at false, this emits as soon as
        // the call state emits, and again on each change of either input.
        statusObservable = Observables.combineLatest(call.observeState(), viewVisible)
                .map { (first, second) ->
                    if (first == CallController.CallState.RINGING && call.isVideo)
                        CallScreenState.RINGING_INCOMING
                    else if (first == CallController.CallState.ENDED && !second)
                        CallScreenState.DISPOSED
                    else if (first == CallController.CallState.ENDED && call.isBusy)
                        CallScreenState.BUSY
                    else
                        CallScreenState.ELSE
                }

        // When call.isVideo is set, the first RINGING state opens the call screen exactly once;
        // firstElement completes the subscription after that.
        if (call.isVideo) {
            val disposable = call.observeState().filter { item ->
                when {
                    item === CallController.CallState.RINGING -> true
                    else -> false
                }
            }.firstElement().subscribe { openCallScreen() }
            disposables.add(disposable)
        }

        // The beeper and audio routing are Disposables, so disposing the presenter set also stops
        // them.
        disposables.add(beeper)
        disposables.add(audioRouting)
    }

    fun attachIntent(intent: Intent) {
        call.handleIntent(intent)
    }

    val callIntent: Intent?
        get() = call.intent

    /**
     * All view updates below are delivered on the main thread. The view reference and its
     * disposable are stored only after every subscription is set up.
     */
    fun attachView(view: CallView) {
        val viewDisposable = CompositeDisposable()

        view.setMuteButtonActive(false)
        view.setControlsVisible(false)

        view.setViewType(2)


        // Every attach starts with the proximity lock; the video branch below may release it again
        // once tracks appear.
        acquireWakeLock()

        viewDisposable.add(Messengers.messenger().callModule.audioOutput.observeOn(AndroidSchedulers.mainThread()).subscribe(AudioRouteConsumer(view)))
        viewDisposable.add(Messengers.messenger().callModule.bluetoothConnected.observeOn(AndroidSchedulers.mainThread()).subscribe(BluetoothConnectedConsumer(view)))
        viewDisposable.add(call.observeMuted().observeOn(AndroidSchedulers.mainThread()).subscribe(CallMutedConsumer(view)))
        viewDisposable.add(call.observeHeld().observeOn(AndroidSchedulers.mainThread()).subscribe(CallOnHoldConsumer(view)))
        // Each participants emission is re-evaluated: the video state is on when any participant
        // renders a camera. The next line does the same for screen share.
        viewDisposable.add(call.observeParticipants().map { participants -> participants.any { it.renderType == VideoSourceType.CAMERA } }.observeOn(AndroidSchedulers.mainThread()).subscribe(VideoStateConsumer(view)))
        viewDisposable.add(call.observeParticipants().map { participants -> participants.any { it.renderType == VideoSourceType.SCREEN_SHARE } }.observeOn(AndroidSchedulers.mainThread()).subscribe(ScreenShareStateConsumer(view)))
        viewDisposable.add(controlButtonsHidden.observeOn(AndroidSchedulers.mainThread()).subscribe(ControlsHiddenConsumer(view)))


        viewDisposable.add(statusObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(CallStateConsumer(view)))
        viewDisposable.add(call.observeState().map { callState -> callState === CallController.CallState.IN_CALL }.observeOn(AndroidSchedulers.mainThread()).subscribe(InCallStateConsumer(view)))
        // The fingerprint is shown only when the call is in progress, emoji security is enabled in
        // the SDK configuration, the peer is private and there are exactly two fingerprints.
        // Otherwise None is emitted, which hides the emoji and shows the plain secure-call status.
        viewDisposable.add(Observables.combineLatest(call.observeState(), call.observeFingerprints())
                .map { (first, second) ->
                    val notNull = (first == CallController.CallState.IN_CALL && DialogSDK.get().configuration.emojiSecurityEnabled && call.getPeer().peerType == PeerType.PRIVATE && second.getFingerprints().size == 2)
                    if (notNull) com.gojuno.koptional.Some(second.toString()) else com.gojuno.koptional.None
                }
                .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<com.gojuno.koptional.Optional<String>> { fingerprint ->
                    val s = fingerprint.toNullable()
                    val isEmpty = TextUtils.isEmpty(s)
                    view.setEmojiVisible(!isEmpty)
                    if (!isEmpty) {
                        view.setStatusText(s!!, context.resources.getDimensionPixelSize(R.dimen.secure_call_text_size2).toFloat())
                        // This preference flag limits the emoji popup to its first appearance in
                        // this preferences store; after that, only the status text carries the
                        // fingerprint.
                        if (!Messengers.messenger().preferences.getBool("im.dlg.sdk.calls.emoji_shown", false)) {
                            view.showEmoji(s!!)
                            Messengers.messenger().preferences.putBool("im.dlg.sdk.calls.emoji_shown", true)
                        }
                    } else {
                        view.setStatusText(context.getString(R.string.call_status_secure), context.resources.getDimensionPixelSize(R.dimen.secure_call_text_size).toFloat())
                    }
                }))
        // The delayed branch repeats the state once after 500 ms if the call is already in progress
        viewDisposable.add(Observable.merge(
                Observable.timer(500, TimeUnit.MILLISECONDS)
                        .concatMap { call.observeState().take(1).filter { state -> state === CallController.CallState.IN_CALL } },
                call.observeState()
        )
                .switchMap { item -> if (item === CallController.CallState.IN_CALL) Observable.interval(0, 1, TimeUnit.SECONDS).map { item } else Observable.just(item) }
                .map { item ->
                    when {
                        item === CallController.CallState.CONNECTING_TO_SERVER -> context.getString(R.string.call_state_connecting_to_server)
                        // IN_CALL reaches this branch once per second, because the switchMap wraps
                        // it in interval(0, 1s). Each tick reformats the time since
                        // call.startTime, and any later state replaces the ticker.
                        item === CallController.CallState.IN_CALL -> CallTimeFormatter.formatElapsed(call.startTime)
                        item === CallController.CallState.CONNECTING_TO_PEER -> context.getString(R.string.call_state_connecting_to_peer)
                        // A ringing call counts as incoming when call.isVideo is set, and as
                        // outgoing otherwise.
                        item === CallController.CallState.RINGING -> if (call.isVideo) context.getString(R.string.call_state_ringing_incoming) else context.getString(R.string.call_state_ringing_outgoing)
                        item === CallController.CallState.ANSWERING -> context.getString(R.string.call_state_connecting)
                        // Declined is checked before busy, and both only for a connected call;
                        // every other end shows the generic ended text.
                        item === CallController.CallState.ENDED -> when {
                            call.isConnected && call.isDeclined -> context.getString(R.string.call_state_declined)
                            call.isConnected && call.isBusy -> context.getString(R.string.call_state_busy)
                            else -> context.getString(R.string.call_state_ended)
                        }
                        else -> ""
                    }
                }
                .observeOn(AndroidSchedulers.mainThread()).subscribe(StatusTextConsumer(view)))
        // Fires on the first ENDED state only: it hides the control buttons for good and asks the
        // view to show its dialog.
        viewDisposable.add(call.observeState()
                .filter { item -> item === CallController.CallState.ENDED }
                .firstElement().observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    controlButtonsHidden.onNext(true)
                    view.showDialog()
                })
        // After the first ENDED state it waits 1600 ms if a connected call was declined, otherwise
        // 800 ms, then cancels the notification and ends the screen. Busy calls are skipped here;
        // onEndClicked ends the screen for them instead.
        viewDisposable.add(call.observeState()
                .filter { item -> item === CallController.CallState.ENDED }
                .firstElement()
                .observeOn(AndroidSchedulers.mainThread())
                .flatMapObservable { Observable.timer(if (call.isConnected && call.isDeclined) 1600L else 800L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()) }
                .subscribe { if (!call.isBusy) {
                    callNotifier.cancelNotification()
                    view.onCallEnded()
                } })

        // Emits only after participants, added tracks and state have each emitted once, then on
        // every change of any of them.
        if (DialogSDK.get().configuration.video.enabled) {
            viewDisposable.add(Observables.combineLatest(
                    call.observeParticipants(),
                    call.observeAdded(),
                    call.observeState())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { (first, second, callState) ->

                        val camerasActive = first.isNotEmpty() || second.isNotEmpty()
                        // Any remote or added track counts as active video. The proximity lock is
                        // dropped so the screen stays on while video is showing, and it is taken
                        // again when both lists become empty.
                        if (camerasActive) {
                            view.setViewType(2)
                            releaseWakeLock()
                            view.setDeclineVisible(true)
                        } else {
                            view.setViewType(2)
                            view.setDeclineVisible(false)
                            acquireWakeLock()
                        }

                        // Kotlin binds && tighter than ||, so this reads: not ENDED, and either
                        // (isVideo and IN_CALL) or isConnected.
                        val b = callState !=  CallController.CallState.ENDED
                                && (
                                (call.isVideo && callState == CallController.CallState.IN_CALL)
                                        || call.isConnected)
                        view.setSecureVisible(camerasActive && b)

                    })
        }


        if (DialogSDK.get().configuration.video.enabled) {
            viewDisposable.add(Observables.combineLatest(
                    call.observeAdded(),
                    call.observeState())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { (first, second) ->

                        if (first.isEmpty() && second != CallController.CallState.ENDED)
                            // The controls are forced back into view whenever no added tracks
                            // remain on a call that has not ended, so they cannot stay hidden
                            // without video.
                            controlButtonsHidden.onNext(false)

                        // Added tracks and the answer button appear only while IN_CALL with at
                        // least one added track; in every other case the list is cleared.
                        if (second === CallController.CallState.IN_CALL && first.isNotEmpty()) {
                            view.setParticipants(first.toTypedArray())
                            view.setAnswerVisible(true)
                        } else {
                            view.setParticipants(arrayOf())
                            view.setAnswerVisible(false)
                        }
                    })
        }

        // This runs even when video is disabled and drives the mute, hold and control state from
        // the call state.
        viewDisposable.add(Observables.combineLatest(
                call.observeParticipants(),
                call.observeState())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (first, second) ->

                    val inCall = second === CallController.CallState.IN_CALL

                    val ended = second === CallController.CallState.ENDED

                    view.setMuteButtonActive(inCall)
                    view.setControlsVisible(inCall)
                    // The buttons are enabled only when at least one participant exists and none
                    // of them is sharing a screen. An empty list disables them.
                    view.setButtonsEnabled(!first.isEmpty() && first.none {
                        it.renderType == VideoSourceType.SCREEN_SHARE
                    })
                    view.setHoldButtonActive(inCall)

                    // Only the first camera participant is shown in the single video slot.
                    val key = first.filter {
                        it.renderType == VideoSourceType.CAMERA
                    }.firstOrNull()

                    // For example, a connected call that has not ended, with one camera
                    // participant, shows that participant even when isVideo is false.
                    if (!ended && (call.isVideo && inCall
                                    || call.isConnected) &&
                            key != null) {
                                view.setVideoParticipant(key)
                    }
                    else {
                        view.hideParticipant()
                    }
                })

        val peerTitle: Observable<String>

        // Users and groups start with their current name and then follow later name changes. SIP
        // peers get one formatted name, and any other type gets a fixed label built from the peer
        // id.
        if (peer.peerType == PeerType.PRIVATE) {
            val user = Messengers.users().get(peer.peerId)
            // listOfNotNull drops a null current name, so no empty title is emitted before the
            // first real value.
            peerTitle = user.name.toValueObservable().startWith(listOfNotNull(user.name.get()))
        } else if (peer.peerType == PeerType.GROUP) {
            val group = Messengers.groups().get(peer.peerId)
            peerTitle = group.name.toValueObservable().startWith(listOfNotNull(group.name.get()))
        } else if (peer.peerType == PeerType.SIP) {
            peerTitle = Observable.just(context.getString(R.string.call_sip_name, peer.sipName))
        } else {
            peerTitle = Observable.just("Unknown #" + peer.peerId)
        }

        // The label is set only after both the title and the call's peer name have emitted.
        viewDisposable.add(Observables.combineLatest(peerTitle, call.observePeerName()).observeOn(AndroidSchedulers.mainThread()).subscribe(CallerLabelConsumer(view)))

        // Assigned only after every subscription is registered, so detachView disposes the full
        // set.
        this.viewDisposable = viewDisposable
        this.view = view
    }

    /**
     * Only the view-bound subscriptions are disposed; presenter-lifetime work such as the beeper
     * and pending button actions keeps running.
     */
    fun detachView() {
        viewDisposable?.dispose()
        this.viewDisposable = null
        this.view = null

        releaseWakeLock()
    }

    /**
     * Starts the call screen from the given activity, so no new-task flag is needed.
     */
    override fun perform(activity: Activity) {
        activity.startActivity(buildIntent())
    }

    /**
     * The context here need not be an activity, so FLAG_ACTIVITY_NEW_TASK is added. The other
     * flags start the screen as a separate document task that is left out of recents.
     */
    fun openCallScreen() {
        context.startActivity(buildIntent(Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_MULTIPLE_TASK, Intent.FLAG_ACTIVITY_NEW_DOCUMENT, Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS))
    }

    /**
     * Each flag is OR-ed into the intent after the call extra is set; calling it with no flags
     * gives a plain intent.
     */
    fun buildIntent(vararg flags: Int): Intent {
        val intent = Intent(context, CallActivity::class.java)
        putCallExtras(intent)
        for (i in flags) {
            intent.addFlags(i)
        }
        return intent
    }

    /**
     * Uses the same key and value as putCallExtras, so a restored bundle and a launch intent
     * identify the call the same way.
     */
    fun saveToBundle(outState: Bundle) {
        outState.putString("im.dlg.call.CALL_UUID_EXTRA", call.peerName)
    }

    fun putCallExtras(intent: Intent) {
        intent.putExtra("im.dlg.call.CALL_UUID_EXTRA", call.peerName)
    }

    /**
     * Repeated calls do nothing while a lock exists; releaseWakeLock clears the field so the next
     * call creates a fresh lock.
     */
    private fun acquireWakeLock() {
        if (wakeLock == null) {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG)
            } else {
                wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG)
            }
            wakeLock!!.acquire()
        }
    }

    private fun releaseWakeLock() {
        // The lock is released only if it is still held, which avoids releasing it twice.
        if (wakeLock != null && wakeLock!!.isHeld) {
            wakeLock!!.release()
        }
        wakeLock = null
    }

    /**
     * viewVisible is completed first, so statusObservable, the beeper and audio routing see
     * completion before the presenter set is disposed.
     */
    private fun disposeSubscriptions() {
        viewVisible.onComplete()
        disposables.dispose()
    }

    /**
     * This does nothing when video is disabled or no tracks are added. Otherwise it reads the
     * current hidden flag once and writes its inverse; for example, false becomes true.
     */
    fun toggleControlButtons() {
        val hasCamera = DialogSDK.get().configuration.video.enabled

        if (hasCamera) {
            val disposable = call.observeAdded().take(1).filter { first -> first.isNotEmpty() }.flatMap {
                controlButtonsHidden.take(1)
            }.subscribe { hidden -> controlButtonsHidden.onNext(!hidden) }
            disposables.add(disposable)
        }
    }

    /**
     * Each button action subscribes once and keeps its disposable in the presenter set, so it
     * survives detachView. The handlers below follow the same pattern.
     */
    fun onMuteClicked() {
        val disposable = call.toggleMute().subscribe()
        disposables.add(disposable)
    }

    fun onHoldClicked() {
        val disposable = call.toggleHold().subscribe()
        disposables.add(disposable)
    }

    fun onBluetoothClicked() {
        val disposable = Messengers.messenger().callModule.toggleBluetooth().subscribe()
        disposables.add(disposable)
    }

    fun onSpeakerClicked() {
        val disposable = Messengers.messenger().callModule.toggleLoudspeaker().subscribe()
        disposables.add(disposable)
    }

    /**
     * The screen leaves the ringing layout right away, without waiting for the accept to complete
     * or the state to change.
     */
    fun onAnswerClicked() {
        val disposable = call.accept().subscribe()
        disposables.add(disposable)
        view?.setScreenState(CallScreenState.ELSE)
    }

    fun onVideoClicked() {
        val disposable = call.toggleVideo().subscribe()
        disposables.add(disposable)
    }

    fun onVideoTypeClicked() {
        val disposable = call.toggleVideoType().subscribe()
        disposables.add(disposable)
    }

    fun onScreenShareClicked() {
        val disposable = call.toggleScreenSharing().subscribe()
        disposables.add(disposable)
    }


    /**
     * Marks the screen visible for the beeper, audio routing and statusObservable, and announces
     * the call as active on the module event bus.
     */
    fun startSecureMode() {
        viewVisible.onNext(true)
        Messengers.messenger().moduleContext.events.post(ActiveCallEvent(this, true))
    }

    /**
     * Reads the current call state once. An ended call disposes all presenter subscriptions, and a
     * live call moves to a notification. The inactive event is posted in both cases.
     */
    fun stopSecureMode() {
        viewVisible.onNext(false)
        val disposable = call.observeState().firstElement().subscribe { state ->
            Messengers.messenger().moduleContext.events.post(ActiveCallEvent(this, false))
            if (state === CallController.CallState.ENDED) {
                disposeSubscriptions()
            } else {
                callNotifier.showNotification()
            }
        }

        disposables.add(disposable)
    }

    fun onDeclineClicked() {
        val disposable = call.decline().subscribe()
        disposables.add(disposable)
    }

    fun onEndClicked() {
        val disposable = call.end().subscribe()
        disposables.add(disposable)
        // The delayed ENDED handler in attachView skips busy calls, so the screen is ended here at
        // once for them.
        if (call.isBusy) {
            view?.onCallEnded()
        }
    }

    /**
     * The screen that attachView drives. Its subscriptions call these methods on the main thread,
     * while onAnswerClicked and onEndClicked call it directly on the caller's thread.
     */
    interface CallView {
        fun setViewType(viewType:Int)

        fun setScreenState(screenState: CallScreenState)
        fun setVideoParticipant(track: VideoTrackRenderer)

        fun setParticipants(tracks: Array<VideoTrackRenderer>)
        fun setPeerName(peerName: String?)
        fun setStatusText(text: String?, textSize: Float)
        fun setMuted(muted: Boolean)
        fun showEmoji(emoji: String?)
        fun setSecureEnabled(enabled: Boolean)
        fun setCallTitle(title: String?)
        fun setScreenShareActive(active: Boolean)
        fun setSpeakerOn(active: Boolean)
        fun setBluetoothOn(active: Boolean)
        fun showDialog()
        fun setHoldActive(active: Boolean)
        fun onCallEnded()

        // Tracks and video participants

        fun setVideoActive(active: Boolean)

        /**
         * Hide participant windows
         */
        fun hideParticipant()


        // Buttons

        /**
         * Set if video button are active
         */
        fun setCameraActive(active: Boolean)

        /**
         * Show control buttons
         */
        fun setControlsVisible(visible: Boolean)

        /**
         * Mute button is active
         */
        fun setMuteButtonActive(active: Boolean)

        /**
         * Make control button touchable
         */
        fun setButtonsEnabled(active: Boolean)

        /**
         * Set hold button active
         */
        fun setHoldButtonActive(active: Boolean)

        /**
         * Show emoji secure button
         */
        fun setEmojiVisible(visible: Boolean)

        /**
         * Show secure call button
         */
        fun setSecureVisible(visible: Boolean)

        /**
         * Show answer button
         */
        fun setAnswerVisible(visible: Boolean)

        /**
         * Show decline button
         */
        fun setDeclineVisible(visible: Boolean)
    }

    /**
     * ELSE covers every combination that statusObservable does not single out.
     */
    enum class CallScreenState {
        RINGING_INCOMING,
        BUSY,
        DISPOSED,
        ELSE
    }

    companion object {
        /**
         * Used as the wake lock tag.
         */
        private val TAG = CallPresenter::class.java.canonicalName!!
    }
}
