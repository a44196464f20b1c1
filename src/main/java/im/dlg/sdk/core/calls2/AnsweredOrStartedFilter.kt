package im.dlg.sdk.core.calls2

import im.dlg.sdk.receivers.TelephonyEventsReceiver.TelephonyEvent
import io.reactivex.c.k

internal object AnsweredOrStartedFilter : k<TelephonyEvent> {
    override fun test(event: TelephonyEvent): Boolean {
        return TelephonyEvent.OnIncomingCallAnswered == event
                || TelephonyEvent.OnOutgoingCallStarted == event
    }
}
