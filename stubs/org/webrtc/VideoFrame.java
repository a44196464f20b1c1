// Stand-in for WebRTC (org.webrtc): a video frame, reduced to its size and rotation (no pixels: nothing renders here).
package org.webrtc;

public class VideoFrame {

    private final int width;
    private final int height;
    private final int rotation;

    public VideoFrame(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }
}
