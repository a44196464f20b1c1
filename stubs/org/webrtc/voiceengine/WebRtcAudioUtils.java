// Stand-in for WebRTC's audio settings (org.webrtc.voiceengine.WebRtcAudioUtils, named by the code): which echo
// canceller and noise suppressor the audio engine would use.
package org.webrtc.voiceengine;

public final class WebRtcAudioUtils {

    private static boolean webRtcBasedAcousticEchoCanceler;
    private static boolean webRtcBasedNoiseSuppressor;

    private WebRtcAudioUtils() {
    }

    public static synchronized void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        webRtcBasedAcousticEchoCanceler = enable;
    }

    public static synchronized void setWebRtcBasedNoiseSuppressor(boolean enable) {
        webRtcBasedNoiseSuppressor = enable;
    }
}
