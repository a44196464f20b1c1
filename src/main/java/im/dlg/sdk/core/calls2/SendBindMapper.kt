package im.dlg.sdk.core.calls2

import im.dlg.core.api.CloseSignal
import io.reactivex.b_2
import io.reactivex.c.h

object SendBindMapper : h<im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<CloseSignal>, b_2> {
    override fun apply(it: im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<CloseSignal>) = (::sendBind)(it)

    fun sendBind(it: im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<CloseSignal>): b_2 = it.node.closeConnection(it.signal.payload)
}
