/*
 * Adds the ICE candidate carried by a signal to the node the signal was addressed to.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.CandidateSignal
import io.reactivex.Completable
import io.reactivex.functions.Function

object SendCandidateMapper : Function<CallHubImpl.PeerNodeMessage<CandidateSignal>, Completable> {
    override fun apply(it: CallHubImpl.PeerNodeMessage<CandidateSignal>) = sendCandidate(it)

    fun sendCandidate(it: CallHubImpl.PeerNodeMessage<CandidateSignal>) = with(it) {
        // The result is the Completable returned by addIceCandidate.
        node.addIceCandidate(signal.candidate)
    }
}
