package im.dlg.sdk.core.calls2

import im.dlg.core.api.CompleteSignal
import io.reactivex.c.h
import io.reactivex.l_2

object SendCompleteMapper : h<CallHubImpl.PeerNodeMessage<CompleteSignal>, l_2<Unit>> {
    override fun apply(it: CallHubImpl.PeerNodeMessage<CompleteSignal>) = sendComplete(it)

    fun sendComplete(it: CallHubImpl.PeerNodeMessage<CompleteSignal>): l_2<Unit> = it.node.observeClosed()
}
