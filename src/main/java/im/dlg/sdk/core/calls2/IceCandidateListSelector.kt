/*
 * RxJava mapper that takes the list of removed ICE candidates out of an OnIceCandidatesRemoved
 * peer-connection event, unchanged.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function
import org.webrtc.IceCandidate

object IceCandidateListSelector : Function<PeerConnectionEvents.OnIceCandidatesRemoved, List<IceCandidate>> {
    override fun apply(event: PeerConnectionEvents.OnIceCandidatesRemoved): List<IceCandidate> = event.candidates
}
