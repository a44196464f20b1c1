package im.dlg.sdk.core.calls2

import im.dlg.core.api.OfferRequestSignal
import io.reactivex.c.h
import io.reactivex.l_2

object SendOfferMapper : h<im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<OfferRequestSignal>, l_2<PeerConnectionService.PeerDescription>> {
    override fun apply(it: im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<OfferRequestSignal>) = (::sendOffer)(it)

    fun sendOffer(it: im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<OfferRequestSignal>): l_2<PeerConnectionService.PeerDescription> = it.node.createOffer(it.signal.payload)
}
