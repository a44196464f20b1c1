/*
 * RxJava mapper that reduces an OnIceGatheringChange event to its gathering state, so a stream can
 * carry the state alone.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function
import org.webrtc.PeerConnection

object IceGatheringStateSelector : Function<PeerConnectionEvents.OnIceGatheringChange, PeerConnection.IceGatheringState> {
    override fun apply(event: PeerConnectionEvents.OnIceGatheringChange): PeerConnection.IceGatheringState = event.state
}
