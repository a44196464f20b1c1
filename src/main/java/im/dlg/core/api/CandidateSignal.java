/*
 * A signal with type code 9 that carries a single PeerOffer as a nested object in field 1.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * One ICE candidate for a device.
 */
public class CandidateSignal extends Signal {

    private PeerOffer candidate;

    /**
     * Leaves candidate null until parse runs.
     */
    public CandidateSignal() {

    }

    public CandidateSignal(PeerOffer candidate) {
        this.candidate = candidate;
    }

    public PeerOffer getCandidate() {
        return this.candidate;
    }

    @Override
    public int getSignalType() {
        return 9;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Passes a fresh PeerOffer to getObj as the object that field 1 is parsed into; the result
        // replaces any earlier candidate.
        this.candidate = values.getObj(1, new PeerOffer());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Writes the candidate as a nested object in field 1, matching parse.
        writer.writeObject(1, this.candidate);
    }

    @Override
    public String toString() {
        String res = "CandidateSignal{";
        res += "candidate=" + this.candidate;
        res += "}";
        return res;
    }
}
