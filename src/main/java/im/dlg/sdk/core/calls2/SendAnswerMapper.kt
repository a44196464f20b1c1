package im.dlg.sdk.core.calls2

import im.dlg.core.api.RemoteOfferSignal
import io.reactivex.c.h
import io.reactivex.l_2

object SendAnswerMapper : h<im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<RemoteOfferSignal>, l_2<PeerConnectionService.PeerDescription>> {
    override fun apply(it: im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<RemoteOfferSignal>) = (::sendAnswer)(it)

    fun sendAnswer(it: im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<RemoteOfferSignal>): l_2<PeerConnectionService.PeerDescription> = it.node.createAnswer(it.signal.id, it.signal.sdp)
}
