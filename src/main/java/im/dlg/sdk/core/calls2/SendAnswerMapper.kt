/*
 * Answers a remote offer on the node it was addressed to, producing the local description as a
 * Maybe.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.OfferSignal as RemoteOfferSignal
import io.reactivex.functions.Function
import io.reactivex.Maybe

object SendAnswerMapper : Function<im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<RemoteOfferSignal>, Maybe<PeerConnectionService.Description>> {
    /**
     * Invoking the function reference is the same as calling sendAnswer directly.
     */
    override fun apply(it: im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<RemoteOfferSignal>) = (::sendAnswer)(it)

    /**
     * The offer's id and sdp go to createAnswer unchanged.
     */
    fun sendAnswer(it: im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<RemoteOfferSignal>): Maybe<PeerConnectionService.Description> = it.node.createAnswer(it.signal.id, it.signal.sdp)
}
