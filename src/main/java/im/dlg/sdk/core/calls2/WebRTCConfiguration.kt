package im.dlg.sdk.core.calls2

import org.webrtc.PeerConnection

data class WebRTCConfiguration(

    /**
     * ICE connection receiving timeout.
     */
    val iceConnectionReceivingTimeout: Int = 2500,

    /**
     * Ping interval for backup ICE candidate pairs.
     */
    val iceBackupCandidatePairPingInterval: Int = 2500,

    /**
     * Policy for gathering ICE candidates.
     */
    val continualGatheringPolicy: PeerConnection.ContinualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY,

    /**
     * RTCP multiplexing policy.
     */
    val rtcpMuxPolicy: PeerConnection.RtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE,

    /**
     * Media bundling policy used during SDP negotiation.
     */
    val bundlePolicy: PeerConnection.BundlePolicy = PeerConnection.BundlePolicy.BALANCED,

    /**
     * Enables the workaround for WebRTC issue 10258.
     */
    val workaroundFreeSwitch10258: Boolean = false
)
