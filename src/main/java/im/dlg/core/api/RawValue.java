package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;

import java.io.IOException;

/**
 * An encoded value handed through unread; fromBytes checks that the bytes decode and keeps them.
 */
public class RawValue {

    private final byte[] data;

    private RawValue(byte[] data) {
        this.data = data;
    }

    public static RawValue fromBytes(byte[] data) throws IOException {
        new BserValues(data);
        return new RawValue(data);
    }

    public byte[] toBytes() {
        return this.data;
    }
}
