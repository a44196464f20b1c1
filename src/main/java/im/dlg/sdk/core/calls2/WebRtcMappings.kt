package im.dlg.sdk.core.calls2

import com.a.a.a_2
import com.a.a.b_2
import com.a.a.d
import im.dlg.core.api.IceCandidateAdded
import im.dlg.core.api.IceCandidateUpdate
import im.dlg.core.api.IceCandidatesRemoved
import im.dlg.core.api.PeerOffer
import im.dlg.core.api.PeerState
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection

fun PeerOffer.toWebRtcCandidate() = IceCandidate(sdpMid, sdpMLineIndex, sdp)

fun IceCandidate.toCandidateModel() = PeerOffer(sdpMLineIndex, sdpMid, sdp)

fun IceCandidateUpdate.toIceServer() =
  username?.let { PeerConnection.IceServer(url, it, password ?: "") } ?: PeerConnection.IceServer(url)

fun PeerSession2.Event.toSignalMessage(): b_2<PeerState> {
  return when (this) {
    is PeerSession2.IceCandidateAddedEvent -> d(IceCandidateAdded(0, candidate.toCandidateModel()))
    is PeerSession2.IceCandidatesRemovedEvent -> d(IceCandidatesRemoved(0, candidates.map { it.toCandidateModel() }))
    else -> a_2
  }
}
