/*
 * A PeerEvent subtype with type code 16: the parent keeps the peer id in field 1, and this class
 * adds a nested PeerOffer candidate in field 2.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The local side found an ICE candidate.
 */
public class IceCandidateAdded extends PeerEvent {

    private PeerOffer candidate;

    public IceCandidateAdded() {
        // Passes peer id 0 so that parse can fill in the real id later; candidate stays null until
        // then.
        super(0);
    }

    public IceCandidateAdded(long peerId, PeerOffer candidate) {
        super(peerId);
        this.candidate = candidate;
    }

    @Override
    public int getSignalType() {
        return 16;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // The parent parse runs first to read the peer id from field 1, and then field 2 is read.
        super.parse(values);
        this.candidate = values.getObj(2, new PeerOffer());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        super.serialize(writer);
        writer.writeObject(2, this.candidate);
    }

    @Override
    public String toString() {
        // Prints only the candidate; the peer id does not appear in this text.
        String res = "IceCandidateAdded{";
        res += "candidate=" + this.candidate;
        res += "}";
        return res;
    }
}
