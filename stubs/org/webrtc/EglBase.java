// Stand-in for WebRTC (org.webrtc): an EGL environment and the context renderers and codecs share.
package org.webrtc;

public interface EglBase {

    interface Context {
    }

    Context getEglBaseContext();

    void release();

    static EglBase create() {
        return new PlainEglBase();
    }
}
