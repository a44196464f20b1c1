package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function
import org.webrtc.PeerConnection

object IceConnectionStateSelector : Function<PeerConnectionEvents.IceConnectionStateEvent, PeerConnection.IceConnectionState> {
    override fun apply(event: PeerConnectionEvents.IceConnectionStateEvent): PeerConnection.IceConnectionState = event.state
}
