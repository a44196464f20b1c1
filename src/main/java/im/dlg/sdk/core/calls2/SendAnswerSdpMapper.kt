/*
 * Applies a remote answer to the node it was addressed to and returns the resulting description as
 * a Maybe.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.AnswerSignal as RemoteAnswerSignal
import io.reactivex.functions.Function
import io.reactivex.Maybe

object SendAnswerSdpMapper : Function<im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<RemoteAnswerSignal>, Maybe<PeerConnectionService.Description>> {
    override fun apply(it: im.dlg.sdk.core.calls2.CallHubImpl.PeerNodeMessage<RemoteAnswerSignal>) = (::sendAnswerSdp)(it)

    /**
     * with(it) gives direct access to the message's node and signal.
     */
    fun sendAnswerSdp(it: CallHubImpl.PeerNodeMessage<RemoteAnswerSignal>): Maybe<PeerConnectionService.Description> = with(it) {
        // The answer's id and sdp are passed through unchanged.
        node.setRemoteAnswer(signal.id, signal.sdp)
    }
}
