/*
 * A signal with type code 4 that carries a single long payload in field 1.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Asks a device for an offer in a session.
 */
public class OfferRequestSignal extends Signal {

    /**
     * Stays 0 until the long constructor or parse sets it.
     */
    private long payload;

    public OfferRequestSignal() {

    }

    public OfferRequestSignal(long payload) {
        this.payload = payload;
    }

    public long getPayload() {
        return this.payload;
    }

    @Override
    public int getSignalType() {
        return 4;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Reads field 1 as a long, the type serialize writes it with.
        this.payload = values.getLong(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.payload);
    }

    @Override
    public String toString() {
        // For example, payload 7 prints OfferRequestSignal{payload=7}.
        String res = "OfferRequestSignal{";
        res += "payload=" + this.payload;
        res += "}";
        return res;
    }
}
