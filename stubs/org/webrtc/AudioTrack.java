// Stand-in for WebRTC (org.webrtc): an audio track; nothing is played or recorded on this JVM.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }
}
