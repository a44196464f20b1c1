/*
 * Abstracts creation of the WebRTC objects a call uses: a server connection, a media session per
 * peer id, a device session, and the shared EGL context.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.entity.Peer
import org.webrtc.EglBase
import org.webrtc.PeerConnection

interface CallSessionFactory {
  fun createServerSession(iceServers: List<PeerConnection.IceServer>): PeerConnectionEvents
  fun createPeerSession(peerId: Long, iceServers: List<PeerConnection.IceServer>): PeerSession
  fun createDeviceSession(peerId: Long, peer: Peer?): PeerConnectionService
  fun getEglContext(): EglBase.Context
}
