package im.dlg.core.entity;

/**
 * The server's answer that completes a sign-in, kept as its bytes until the client completes the
 * sign-in with it.
 */
public class AuthRes {

    private final byte[] data;

    public AuthRes(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
