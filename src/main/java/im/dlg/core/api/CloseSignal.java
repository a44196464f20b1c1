/*
 * A signal with type code 13 that carries one long payload in field 1.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Closes a session.
 */
public class CloseSignal extends Signal {

    /**
     * Stays 0 when the no-arg constructor is used; parse overwrites it from field 1.
     */
    private long payload;

    public CloseSignal() {

    }

    public CloseSignal(long payload) {
        this.payload = payload;
    }

    public long getPayload() {
        return this.payload;
    }

    @Override
    public int getSignalType() {
        return 13;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Reads the payload as a long, so the full 64-bit value written by serialize comes back.
        this.payload = values.getLong(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.payload);
    }

    @Override
    public String toString() {
        // For example, payload 42 gives CloseSignal{payload=42}.
        String res = "CloseSignal{";
        res += "payload=" + this.payload;
        res += "}";
        return res;
    }
}
