// Stand-in for WebRTC (org.webrtc): the EglBase that EglBase.create() makes. No GL is used on this JVM, so it holds a
// plain context object that marks which renderers share it.
package org.webrtc;

final class PlainEglBase implements EglBase {

    private Context context = new Context() {
    };

    @Override
    public synchronized Context getEglBaseContext() {
        if (context == null) {
            throw new IllegalStateException("EglBase is released");
        }
        return context;
    }

    @Override
    public synchronized void release() {
        context = null;
    }
}
