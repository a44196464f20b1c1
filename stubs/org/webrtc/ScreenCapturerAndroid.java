// Stand-in for WebRTC (org.webrtc): a screen capturer; the screen is not read on this JVM, and stopping the capture
// ends the projection, which the projection's callback is told.
package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid extends CapturerBase {

    private final MediaProjection.Callback mediaProjectionCallback;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        super.stopCapture();
        mediaProjectionCallback.onStop();
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
