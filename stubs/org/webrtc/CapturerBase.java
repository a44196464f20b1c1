// Stand-in for WebRTC (org.webrtc): the capture state shared by the stand-in capturers. No camera or screen is read on
// this JVM, so a started capturer reports its start and stop to the source's observer but produces no frames.
package org.webrtc;

import android.content.Context;

abstract class CapturerBase implements VideoCapturer {

    private CapturerObserver observer;
    private boolean capturing;

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (observer == null) {
            throw new IllegalStateException("Capturer is not initialized");
        }
        capturing = true;
        observer.onCapturerStarted(true);
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        if (capturing) {
            capturing = false;
            observer.onCapturerStopped();
        }
    }

    @Override
    public synchronized void dispose() {
        if (capturing) {
            capturing = false;
            observer.onCapturerStopped();
        }
        observer = null;
    }
}
