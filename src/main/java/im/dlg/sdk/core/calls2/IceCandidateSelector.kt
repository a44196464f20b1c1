/*
 * RxJava mapper that takes the single candidate out of an OnIceCandidate peer-connection event.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function
import org.webrtc.IceCandidate

object IceCandidateSelector : Function<PeerConnectionEvents.OnIceCandidate, IceCandidate> {
    override fun apply(event: PeerConnectionEvents.OnIceCandidate): IceCandidate = event.candidate
}
