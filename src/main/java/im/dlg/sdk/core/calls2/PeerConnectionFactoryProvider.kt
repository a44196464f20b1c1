/*
 * Builds a new WebRTC peer connection factory on each invocation. Its video encoders use
 * WebRtcSession's local EGL context and its decoders use the remote one.
 */
package im.dlg.sdk.core.calls2

import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.PeerConnectionFactory

internal object PeerConnectionFactoryProvider : () -> PeerConnectionFactory {

    override fun invoke(): PeerConnectionFactory {
        // The two true flags enable the Intel VP8 encoder and the H.264 high profile.
        return PeerConnectionFactory
            .builder()
            .setVideoEncoderFactory(
              DefaultVideoEncoderFactory(
                WebRtcSession.eglLocalContext,
                true,
                true
              )
            )
            .setVideoDecoderFactory(
              DefaultVideoDecoderFactory(
                WebRtcSession.eglRemoteContext
              )
            )
            .createPeerConnectionFactory()
    }
}
