/*
 * Exposes the call transitions detected by the parent receivers as a stream of enum values. Each
 * hook first runs the parent's logging, then emits the matching TelephonyEvent on a
 * PublishSubject. unregister detaches the broadcast receiver before completing the stream.
 */
package im.dlg.sdk.receivers

import android.content.Context
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Date

class TelephonyEventsReceiver(context: Context) : TelephonyReceiver(context) {

    enum class TelephonyEvent {
        OnIncomingCallReceived,
        OnIncomingCallAnswered,
        OnIncomingCallEnded,
        OnOutgoingCallStarted,
        OnOutgoingCallEnded,
        OnMissedCall
    }

    /**
     * A PublishSubject replays nothing, so subscribers see only events emitted after they
     * subscribe; numbers and dates are not carried in the stream.
     */
    private val events=PublishSubject.create<TelephonyEvent>()
    fun observeEvents(): Observable<TelephonyEvent> = events

    override fun unregister() {
        super.unregister()
        // After onComplete the subject ignores later onNext calls, so this instance emits nothing
        // if it is registered again.
        events.onComplete()
    }

    override fun onIncomingCallReceived(ctx: Context, number: String?, date: Date?) {
        super.onIncomingCallReceived(ctx, number, date)
        events.onNext(TelephonyEvent.OnIncomingCallReceived)
    }

    override fun onIncomingCallAnswered(ctx: Context, number: String?, date: Date?) {
        super.onIncomingCallAnswered(ctx, number, date)
        events.onNext(TelephonyEvent.OnIncomingCallAnswered)
    }

    override fun onIncomingCallEnded(ctx: Context, number: String?, date: Date?, endDate: Date?) {
        super.onIncomingCallEnded(ctx, number, date, endDate)
        events.onNext(TelephonyEvent.OnIncomingCallEnded)
    }

    override fun onOutgoingCallStarted(ctx: Context, number: String?, date: Date?) {
        super.onOutgoingCallStarted(ctx, number, date)
        events.onNext(TelephonyEvent.OnOutgoingCallStarted)
    }

    override fun onOutgoingCallEnded(ctx: Context, number: String?, date: Date?, endDate: Date?) {
        super.onOutgoingCallEnded(ctx, number, date, endDate)
        events.onNext(TelephonyEvent.OnOutgoingCallEnded)
    }

    override fun onMissedCall(ctx: Context, number: String?, date: Date?) {
        super.onMissedCall(ctx, number, date)
        events.onNext(TelephonyEvent.OnMissedCall)
    }
}
