// Stand-in for WebRTC (org.webrtc): the base of audio and video sources.
package org.webrtc;

public class MediaSource {

    // There is no native source behind this stand-in, so there is nothing to free.
    public void dispose() {
    }
}
