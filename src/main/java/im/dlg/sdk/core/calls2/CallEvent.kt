/*
 * Call analytics events, each passing a fixed event name and a property map to AnalyticsEvent.
 */
package im.dlg.sdk.core.calls2

import im.dlg.runtime.analytics.AnalyticsEvent

sealed class CallEvent(name: String, properties: Map<String, Any>) : AnalyticsEvent(name, properties) {

    /**
     * The property map has one entry, the duration under the key "duration".
     */
    data class TurnServerRoundTripTime(private val duration: Long) :
        CallEvent("im.dlg.calls.TurnServerRoundTripTime", mapOf("duration" to duration))
}
