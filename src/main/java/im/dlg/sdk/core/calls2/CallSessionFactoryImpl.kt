/*
 * Builds call sessions from the one WebRtcSession and scheduler given at construction, and hands
 * this factory itself to each peer and device session.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.entity.Peer
import im.dlg.core.network.ApiClient
import im.dlg.sdk.core.eventbus.UpdateRouter
import io.reactivex.Scheduler
import org.webrtc.EglBase
import org.webrtc.PeerConnection

class CallSessionFactoryImpl(private val webRTCSession: WebRtcSession,
                             private val eventBusModule: UpdateRouter,
                             private val dialogApi: ApiClient,
                             val eventBusId: String,
                             private val scheduler: Scheduler,
                             private val callFlag: Boolean) : CallSessionFactory {
  override fun getEglContext(): EglBase.Context {
    return webRTCSession.eglRemoteContext2
  }

  override fun createServerSession(iceServers: List<PeerConnection.IceServer>): WebRtcPeerConnection {
    return WebRtcPeerConnection(iceServers, webRTCSession, callFlag)
  }

  override fun createPeerSession(peerId: Long, iceServers: List<PeerConnection.IceServer>): PeerSession {
    // The continual-gathering policy is read from the session's configuration each time a peer
    // session is created.
    return PeerMediaConnection(iceServers, peerId, this, scheduler, webRTCSession.config.webRTCConfiguration.continualGatheringPolicy)
  }

  override fun createDeviceSession(peerId: Long, peer: Peer?): PeerNode {
    return PeerNode(peerId, peer, this, scheduler)
  }

  /**
   * Every call returns a new bus, and each new bus joins eventBusId in its constructor. Being
   * internal, it can be called only from this module.
   */
  internal fun createEventBus(): DeviceCallEventBus {
    return DeviceCallEventBus(eventBusId, dialogApi, eventBusModule)
  }
}
