/*
 * Describes a peer connection session that exposes a session id, an optional local description and
 * a stream of events, and that takes ICE candidates and remote SDP, with the SDP calls answering
 * through Maybe results.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.Maybe
import io.reactivex.Observable
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver

interface PeerConnectionEvents {
    val sessionId: String
    val localDescription: Maybe<String>
    /**
     * Items are typed as Any, so subscribers must cast or type-check each one before use.
     */
    val observeEvents: Observable<Any>
    fun addIceCandidate(iceCandidate: IceCandidate)
    fun removeIceCandidates(iceCandidates: Array<out IceCandidate>)
    fun setRemoteAnswer(sdp: String): Maybe<String>
    fun createAnswer(sdp: String): Maybe<String>
    fun close()
    fun reset()

    data class OnIceCandidate (val candidate: IceCandidate)
    data class OnIceCandidatesRemoved (val candidates: List<IceCandidate>)
    data class OnAddStream (val stream: MediaStream)
    /**
     * Its fields are private, so outside code cannot read them; only equals, hashCode and toString
     * use them.
     */
    data class OnAddTrack (private val receiver: RtpReceiver, private val streams: List<MediaStream>)
    data class OnDataChannel (private val channel: DataChannel)
    data class OnIceConnectionReceivingChange (private val receiving: Boolean)
    data class OnIceConnectionChange (val state: PeerConnection.IceConnectionState)
    data class OnIceGatheringChange (val state: PeerConnection.IceGatheringState)
    data class OnRemoveStream (val stream: MediaStream)
    /**
     * One shared instance, so any comparison with it is an identity check.
     */
    object NoneEvent
    data class OnSignalingChange (private val state: PeerConnection.SignalingState)
}
