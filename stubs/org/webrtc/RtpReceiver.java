// Stand-in for WebRTC (org.webrtc): the receiver of a remote track; the type is named by the observer's onAddTrack,
// remote media is reported through onAddStream.
package org.webrtc;

public class RtpReceiver {
}
