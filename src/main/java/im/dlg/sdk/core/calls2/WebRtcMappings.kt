/*
 * Converts ICE candidates and servers between the SDK's signaling models and WebRTC types, and
 * turns peer-session events into outgoing signals.
 */
package im.dlg.sdk.core.calls2

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import im.dlg.core.api.IceCandidateAdded
import im.dlg.core.api.IceCandidateUpdate
import im.dlg.core.api.IceCandidatesRemoved
import im.dlg.core.api.PeerOffer
import im.dlg.core.api.PeerState
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection

fun PeerOffer.toWebRtcCandidate() = IceCandidate(sdpMid, sdpMLineIndex, sdp)

fun IceCandidate.toCandidateModel() = PeerOffer(sdpMLineIndex, sdpMid, sdp)

/**
 * When a username is set, a missing password becomes an empty string.
 */
fun IceCandidateUpdate.toIceServer() =
  username?.let { PeerConnection.IceServer(url, it, password ?: "") } ?: PeerConnection.IceServer(url)

/**
 * Only candidate additions and removals become signals, each with 0 as its first argument. Every
 * other event yields None.
 */
fun PeerSession.Event.toSignalMessage(): Optional<PeerState> {
  return when (this) {
    is PeerSession.OnIceCandidateAdded -> Some(IceCandidateAdded(0, candidate.toCandidateModel()))
    is PeerSession.OnIceCandidatesRemoved -> Some(IceCandidatesRemoved(0, candidates.map { it.toCandidateModel() }))
    else -> None
  }
}
