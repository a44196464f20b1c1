/*
 * Applies a candidate list signal to its node by removing the listed ICE candidates.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.CandidateListSignal
import io.reactivex.Completable
import io.reactivex.functions.Function

object SendCandidateListMapper : Function<CallHubImpl.PeerNodeMessage<CandidateListSignal>, Completable> {
    override fun apply(it: CallHubImpl.PeerNodeMessage<CandidateListSignal>) = sendCandidates(it)

    fun sendCandidates(it: CallHubImpl.PeerNodeMessage<CandidateListSignal>) = with(it) {
        // The whole candidate field of the signal is handed to removeIceCandidates.
        node.removeIceCandidates(signal.candidate)
    }
}
