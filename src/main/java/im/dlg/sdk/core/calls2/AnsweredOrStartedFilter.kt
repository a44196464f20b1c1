/*
 * Passes a telephony event only when it is an answered incoming call or a started outgoing call;
 * every other event is dropped.
 */
package im.dlg.sdk.core.calls2

import im.dlg.sdk.receivers.TelephonyEventsReceiver.TelephonyEvent
import io.reactivex.functions.Predicate

internal object AnsweredOrStartedFilter : Predicate<TelephonyEvent> {
    override fun test(event: TelephonyEvent): Boolean {
        return TelephonyEvent.OnIncomingCallAnswered == event
                || TelephonyEvent.OnOutgoingCallStarted == event
    }
}
