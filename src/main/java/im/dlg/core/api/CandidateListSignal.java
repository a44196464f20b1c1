/*
 * A signal with type code 10 that carries a list of PeerOffer candidates in repeated field 1.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ICE candidates a device dropped.
 */
public class CandidateListSignal extends Signal {

    /**
     * Null until a constructor or parse sets it.
     */
    private List<PeerOffer> candidate;

    public CandidateListSignal() {

    }

    public CandidateListSignal(List<PeerOffer> candidate) {
        this.candidate = candidate;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in later
     * serialize calls.
     */
    public List<PeerOffer> getCandidate() {
        return this.candidate;
    }

    @Override
    public int getSignalType() {
        return 10;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Builds one blank PeerOffer for each entry of field 1 and hands them to getRepeatedObj as
        // templates; its returned list then replaces the field. With no entries the list is empty,
        // not null.
        this.candidate = new ArrayList<PeerOffer>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            this.candidate.add(new PeerOffer());
        }
        this.candidate = values.getRepeatedObj(1, this.candidate);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Writes the whole list under field 1, the field parse reads.
        writer.writeRepeatedObj(1, this.candidate);
    }

    @Override
    public String toString() {
        String res = "CandidateListSignal{";
        res += "candidate=" + this.candidate;
        res += "}";
        return res;
    }
}
