/*
 * Ignores the incoming actor message and always returns a Single of a CallInfo built from the
 * callId and eventBusId fixed at construction.
 */
package im.dlg.sdk.core.calls2

import im.dlg.runtime.actors.messages.ActorMessage
import io.reactivex.functions.Function
import io.reactivex.Single

internal class EventIdSingleFactory(private val callId: Long, private val eventBusId: String) : Function<ActorMessage, Single<CallImpl.Companion.CallInfo>> {
    override fun apply(message: ActorMessage): Single<CallImpl.Companion.CallInfo> {
        return Single.just(CallImpl.Companion.CallInfo(callId, eventBusId))
    }
}
