// Stand-in for WebRTC (org.webrtc): the microphone source; no audio is captured on this JVM.
package org.webrtc;

public class AudioSource extends MediaSource {

    AudioSource() {
    }
}
