package im.dlg.sdk.core.calls2

import im.dlg.core.api.RemoteAnswerSignal
import io.reactivex.c.h
import io.reactivex.l_2

object SendAnswerSdpMapper : h<im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<RemoteAnswerSignal>, l_2<PeerConnectionService.PeerDescription>> {
    override fun apply(it: im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<RemoteAnswerSignal>) = (::sendAnswerSdp)(it)

    fun sendAnswerSdp(it: CallHubImpl.PeerNodeMessage<RemoteAnswerSignal>): l_2<PeerConnectionService.PeerDescription> = with(it) {
        node.setRemoteAnswer(signal.id, signal.sdp)
    }
}
