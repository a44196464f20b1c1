/*
 * A PeerEvent subtype with type code 17: it carries a peer id in field 1 and a list of removed
 * PeerOffer candidates in repeated field 2.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The local side dropped ICE candidates.
 */
public class IceCandidatesRemoved extends PeerEvent {

    private List<PeerOffer> candidates;

    /**
     * Starts with peer id 0 and a null list; parse fills both.
     */
    public IceCandidatesRemoved() {
        super(0);
    }

    public IceCandidatesRemoved(long peerId, List<PeerOffer> candidates) {
        super(peerId);
        this.candidates = candidates;
    }

    @Override
    public int getSignalType() {
        return 17;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // The parent reads field 1 before this list is built, the same order in which serialize
        // writes them.
        super.parse(values);
        // Creates one blank PeerOffer for each entry of field 2 and hands them to getRepeatedObj,
        // whose returned list is kept; no entries give an empty list.
        this.candidates = new ArrayList<PeerOffer>();
        for (int i = 0; i < values.getRepeatedCount(2); i++) {
            this.candidates.add(new PeerOffer());
        }
        this.candidates = values.getRepeatedObj(2, this.candidates);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        super.serialize(writer);
        writer.writeRepeatedObj(2, this.candidates);
    }

    @Override
    public String toString() {
        // Prints only the candidates, not the peer id.
        String res = "IceCandidatesRemoved{";
        res += "candidates=" + this.candidates;
        res += "}";
        return res;
    }
}
