/*
 * Converts a call event bus response into a CallInfo that pairs its callId with its eventBusId.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.rpc.CallEventBusResponse
import io.reactivex.functions.Function

internal object EventBusKeyMapper : Function<CallEventBusResponse, CallImpl.Companion.CallInfo> {
    override fun apply(event: CallEventBusResponse): CallImpl.Companion.CallInfo {
        return CallImpl.Companion.CallInfo(event.callId, event.eventBusId)
    }
}
