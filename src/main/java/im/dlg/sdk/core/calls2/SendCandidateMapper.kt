package im.dlg.sdk.core.calls2

import im.dlg.core.api.CandidateSignal
import io.reactivex.b_2
import io.reactivex.c.h

object SendCandidateMapper : h<CallHubImpl.PeerNodeMessage<CandidateSignal>, b_2> {
    override fun apply(it: CallHubImpl.PeerNodeMessage<CandidateSignal>) = sendCandidate(it)

    fun sendCandidate(it: CallHubImpl.PeerNodeMessage<CandidateSignal>) = with(it) {
        node.sendOffer(signal.candidate)
    }
}
