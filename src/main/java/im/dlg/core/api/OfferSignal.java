/*
 * A signal with type code 5 that carries an id in field 1, an SDP string in field 2 and a nested
 * PeerSettings object in field 3; parse and serialize handle these fields in the same order.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * An offer for a session.
 */
public class OfferSignal extends Signal {

    private long id;
    private String sdp;
    /**
     * Has no getter, so it is reachable only through serialize and toString.
     */
    private PeerSettings settings;

    public OfferSignal() {

    }

    public OfferSignal(long id, String sdp, PeerSettings settings) {
        this.id = id;
        this.sdp = sdp;
        this.settings = settings;
    }

    public long getId() {
        return this.id;
    }

    public String getSdp() {
        return this.sdp;
    }

    @Override
    public int getSignalType() {
        return 5;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.id = values.getLong(1);
        this.sdp = values.getString(2);
        // Passes a fresh PeerSettings to getObj so that field 3 has an object to parse into.
        this.settings = values.getObj(3, new PeerSettings());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.id);
        writer.writeString(2, this.sdp);
        // Writes settings as a nested object in field 3, matching the getObj read in parse.
        writer.writeObject(3, this.settings);
    }

    @Override
    public String toString() {
        String res = "OfferSignal{";
        res += "id=" + this.id;
        res += ", sdp=" + this.sdp;
        res += ", settings=" + this.settings;
        res += "}";
        return res;
    }
}
