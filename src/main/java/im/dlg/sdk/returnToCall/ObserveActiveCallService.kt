/*
 * Runs as a started, unbound service that turns call events from the messenger into broadcasts
 * telling this app's screens how to show the return-to-call view. Each "call_active" event starts
 * a stream that merges the call's state changes with a 500 ms poll that re-emits IN_CALL, so the
 * elapsed time refreshes. Each state is mapped to view data, recorded in callStateSubject and
 * broadcast together with the presenter's intent. A separate 500 ms ticker reads callStateSubject
 * and broadcasts hide data while the last recorded state is ENDED. All subscriptions live in one
 * CompositeDisposable, which onDestroy disposes.
 */
package im.dlg.sdk.returnToCall

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.view.View
import im.dlg.core.events.AppVisibleEvent
import im.dlg.sdk.R
import im.dlg.core.Messenger
import im.dlg.sdk.controllers.calls.CallPresenter
import im.dlg.sdk.core.calls2.CallController as Call
import im.dlg.sdk.callstate.ActiveCallEvent as ActiveCall
import im.dlg.sdk.util.CallTimeFormatter
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.util.logDebug
import im.dlg.sdk.util.logError
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

class ObserveActiveCallService : Service() {

    /**
     * Holds every subscription made by the observe methods so onDestroy can cancel them together;
     * anything added after dispose is disposed at once.
     */
    private val disposables = CompositeDisposable()

    /**
     * Latest call state recorded by observeActiveCall; because it starts at ENDED, each tick of
     * observeActiveCallState broadcasts hide data until a call_active event arrives.
     */
    private val callStateSubject = BehaviorSubject.createDefault(Call.CallState.ENDED)

    private val messenger: Messenger
        get() = Messengers.messenger()

    /**
     * Returning null means clients cannot bind; the service works only through start commands.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        super.onDestroy()
        // Stops the tickers and event subscriptions so no broadcasts are sent after destruction.
        disposables.dispose()
        logDebug(TAG, "service destroyed")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        observeActiveCall()
        observeActiveCallState()
        logDebug(TAG, "service started")
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return START_STICKY
    }

    /**
     * Every 500ms re-reads the latest call state and, whenever it is ENDED,
     * broadcasts view data that hides the return-to-call view.
     * */

    private fun observeActiveCallState() {
        val ticker = Observable.interval(TIME_DELAY_MILLI, TimeUnit.MILLISECONDS)
        // BehaviorSubject replays its latest value, so take(1) yields the current state at once
        // and completes; after IN_CALL is recorded the filter drops the tick, and after ENDED it
        // passes.
        ticker.flatMap { callStateSubject.take(1) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it == Call.CallState.ENDED }
            .subscribe(
                { callState ->
                    logDebug(TAG, "$callState")
                    val intent = Intent().apply {
                        action = actionName
                        // Setting the package limits delivery to receivers inside this app.
                        `package` = packageName
                        // With only returnToCallVisibility set, the other fields keep their
                        // defaults: null texts and a GONE duration.
                        putExtra("call_holder", ReturnToCallViewDataHolder(returnToCallVisibility = View.GONE))
                    }
                    sendBroadcast(intent)
                },
                { logError(it) }
            ).addTo(disposables)
    }

    private fun observeAppVisibility() {
        messenger.subscribeToEvent("app_visible_changed")
            .map { event -> event as AppVisibleEvent }
            .distinctUntilChanged()
            .filter { it.isVisible }
            .subscribe(
                { isVisible ->
                    logDebug(TAG, "$isVisible")
                },
                { logError(it) }
            ).addTo(disposables)
    }

    private fun observeActiveCall() {
        observeAppVisibility()
        // flatMap keeps every started call stream alive until its own ENDED, so overlapping
        // call_active events each keep broadcasting; a cast failure on another event type reaches
        // logError and ends this subscription.
        messenger.subscribeToEvent("call_active")
            .map { event ->
                event as ActiveCall
            }
            .flatMap { activeCall ->
                showActiveCallView(activeCall)
            }
            .subscribe(
                { activeCallHolder ->
                    logDebug(TAG, activeCallHolder.toString())
                    // The hide ticker reads this value, so hide broadcasts stop while a call is
                    // active and resume once ENDED is recorded.
                    callStateSubject.onNext(activeCallHolder.callState)
                    val intent = Intent().apply {
                        action = actionName
                        `package` = packageName
                        putExtra("call_holder", activeCallHolder.data)
                        // The receiver starts this intent when the rendered view is clicked.
                        putExtra("call_presenter_intent", activeCallHolder.presenter.buildIntent())
                    }
                    sendBroadcast(intent)
                },
                { logError(it) }
            ).addTo(disposables)
    }

    /**
     * Produces an ActiveCallHolder with the return-to-call view data for each state
     * of the active call, until the call has ended.
     * */
    private fun showActiveCallView(activeCall: ActiveCall): Observable<ActiveCallHolder> {
        // The interval branch polls the current state every 500 ms and passes only IN_CALL, which
        // gives a fresh elapsed time; the second branch delivers every state change.
        return Observable.merge(
            Observable.interval(TIME_DELAY_MILLI, TimeUnit.MILLISECONDS)
                .flatMap {
                    activeCall.callPresenter.call.observeState().take(1).filter {
                        it == Call.CallState.IN_CALL
                    }
                },
            activeCall.callPresenter.call.observeState()
        ).takeUntil(Predicate<Call.CallState> {
            // takeUntil with a predicate emits the matching ENDED item before completing, so a
            // final hide holder is still broadcast.
            it == Call.CallState.ENDED
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).map { callState ->
                val data = when (callState) {
                    // Both views are visible, and the duration is recomputed from the call's
                    // startTime on each emission, which the poll triggers about every 500 ms.
                    Call.CallState.IN_CALL ->
                        ReturnToCallViewDataHolder(
                            baseContext.getString(R.string.main_return_to_call_active),
                            CallTimeFormatter.formatElapsed(activeCall.callPresenter.call.startTime),
                            View.VISIBLE,
                            View.VISIBLE
                        )
                    Call.CallState.ENDED -> ReturnToCallViewDataHolder(returnToCallVisibility = View.GONE)
                    // Before the call connects, the view shows the text but keeps the duration's
                    // space by marking it INVISIBLE.
                    Call.CallState.RINGING,
                    Call.CallState.ANSWERING,
                    Call.CallState.CONNECTING_TO_PEER,
                    Call.CallState.CONNECTING_TO_SERVER ->
                        ReturnToCallViewDataHolder(
                            baseContext.getString(R.string.main_return_to_call_active),
                            callDurationVisibility = View.INVISIBLE,
                            returnToCallVisibility = View.VISIBLE
                        )
                }
                ActiveCallHolder(callState, activeCall.callPresenter, data)
            }
    }

    /**
     * Pairs a state with its presenter and view data so one item lets the subscriber record the
     * state, build the click intent and broadcast the data.
     */
    private data class ActiveCallHolder(
        val callState: Call.CallState,
        val presenter: CallPresenter,
        val data: ReturnToCallViewDataHolder
    )

    companion object {
        /**
         * ReturnToCallBroadcastReceiver matches this action to accept these broadcasts.
         */
        val actionName = "im.dlg.sdk.returnToCall.ObserveActiveCallService.ACTION"
        private const val TAG = "ObserveActiveCallService"
        /**
         * Period of both the hide ticker and the IN_CALL poll.
         */
        private const val TIME_DELAY_MILLI: Long = 500
    }
}
