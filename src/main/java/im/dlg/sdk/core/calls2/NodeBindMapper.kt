package im.dlg.sdk.core.calls2

import io.reactivex.c.h

class NodeBindMapper<T>(val event: CallEventBusMessage<T>) : h<PeerConnectionService, im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<T>> {
    override fun apply(it: PeerConnectionService) = bind(it)

    fun bind(it: PeerConnectionService) = CallHubImpl.PeerNodeMessage(it, event.signal)
}
