package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function
import org.webrtc.IceCandidate

object IceCandidateListSelector : Function<PeerConnectionEvents.IceCandidatesEvent, List<IceCandidate>> {
    override fun apply(event: PeerConnectionEvents.IceCandidatesEvent): List<IceCandidate> = event.candidates
}
