// Stand-in for WebRTC (org.webrtc): the video decoder choice handed to the factory builder.
package org.webrtc;

public class DefaultVideoDecoderFactory {

    private final EglBase.Context eglContext;

    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
        this.eglContext = eglContext;
    }
}
