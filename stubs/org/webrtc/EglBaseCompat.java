// Stand-in for WebRTC's EglBase factory (org.webrtc.EglBaseCompat, named by the code): makes an EglBase. No GL is
// used on this JVM, so the EglBase holds a plain context object that marks which renderers share it.
package org.webrtc;

public final class EglBaseCompat {

    private EglBaseCompat() {
    }

    public static EglBase create() {
        return new PlainEglBase();
    }

    private static final class PlainEglBase implements EglBase {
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
}
