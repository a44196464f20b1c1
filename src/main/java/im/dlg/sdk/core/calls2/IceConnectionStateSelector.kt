/*
 * RxJava mapper that reduces an OnIceConnectionChange event to its connection state, so a stream
 * can carry the state alone.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function
import org.webrtc.PeerConnection

object IceConnectionStateSelector : Function<PeerConnectionEvents.OnIceConnectionChange, PeerConnection.IceConnectionState> {
    override fun apply(event: PeerConnectionEvents.OnIceConnectionChange): PeerConnection.IceConnectionState = event.state
}
