package im.dlg.sdk.core.calls2

import im.dlg.runtime.actors.messages.ActorMessage
import io.reactivex.c.h
import io.reactivex.w

internal class EventIdSingleFactory(private val callId: Long, private val eventBusId: String) : h<ActorMessage, w<CallImpl.Companion.CallInfo>> {
    override fun apply(message: ActorMessage): w<CallImpl.Companion.CallInfo> {
        return w.a(CallImpl.Companion.CallInfo(callId, eventBusId))
    }
}
