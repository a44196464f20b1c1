/*
 * Asks the addressed node to create an offer when an offer request arrives, producing the
 * description as a Maybe.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.OfferRequestSignal
import io.reactivex.functions.Function
import io.reactivex.Maybe

object SendOfferMapper : Function<im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<OfferRequestSignal>, Maybe<PeerConnectionService.Description>> {
    /**
     * Calling through the function reference behaves like calling sendOffer directly.
     */
    override fun apply(it: im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<OfferRequestSignal>) = (::sendOffer)(it)

    /**
     * The request's payload is the only input passed to createOffer.
     */
    fun sendOffer(it: im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<OfferRequestSignal>): Maybe<PeerConnectionService.Description> = it.node.createOffer(it.signal.payload)
}
