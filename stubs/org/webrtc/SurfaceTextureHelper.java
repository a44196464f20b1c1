// Stand-in for WebRTC (org.webrtc): the capture thread's texture helper; capturers here read no texture, so it
// only carries the name and the EGL context it was made for.
package org.webrtc;

public class SurfaceTextureHelper {

    private final String threadName;
    private final EglBase.Context sharedContext;

    private SurfaceTextureHelper(String threadName, EglBase.Context sharedContext) {
        this.threadName = threadName;
        this.sharedContext = sharedContext;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName, sharedContext);
    }
}
