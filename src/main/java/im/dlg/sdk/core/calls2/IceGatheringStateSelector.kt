package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function
import org.webrtc.PeerConnection

object IceGatheringStateSelector : Function<PeerConnectionEvents.IceGatheringStateEvent, PeerConnection.IceGatheringState> {
    override fun apply(event: PeerConnectionEvents.IceGatheringStateEvent): PeerConnection.IceGatheringState = event.state
}
