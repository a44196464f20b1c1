package im.dlg.sdk.core.calls2

import im.dlg.core.api.CandidateListSignal
import io.reactivex.b_2
import io.reactivex.c.h

object SendCandidateListMapper : h<CallHubImpl.PeerNodeMessage<CandidateListSignal>, b_2> {
    override fun apply(it: CallHubImpl.PeerNodeMessage<CandidateListSignal>) = sendCandidates(it)

    fun sendCandidates(it: CallHubImpl.PeerNodeMessage<CandidateListSignal>) = with(it) {
        node.removeIceCandidates(signal.candidate)
    }
}
