package im.dlg.sdk.core.calls2

import im.dlg.core.api.IceServersSignal
import io.reactivex.b_2
import io.reactivex.c.h

object SendIceServersMapper : h<CallHubImpl.PeerNodeMessage<IceServersSignal>, b_2> {
    override fun apply(it: CallHubImpl.PeerNodeMessage<IceServersSignal>) = sendIceServers(it)

    fun sendIceServers(it: CallHubImpl.PeerNodeMessage<IceServersSignal>) = with(it) {
        node.sendIceCandidates(signal.iceServers)
    }
}
