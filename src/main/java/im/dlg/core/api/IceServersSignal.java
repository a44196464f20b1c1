/*
 * A signal with type code 11 that carries a list of IceCandidateUpdate server entries in repeated
 * field 1.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The ICE servers to use.
 */
public class IceServersSignal extends Signal {

    /**
     * Each entry is an IceCandidateUpdate, so an entry may have a null username or password.
     */
    private List<IceCandidateUpdate> iceServers;

    public IceServersSignal() {

    }

    public IceServersSignal(List<IceCandidateUpdate> iceServers) {
        this.iceServers = iceServers;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<IceCandidateUpdate> getIceServers() {
        return this.iceServers;
    }

    @Override
    public int getSignalType() {
        return 11;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Makes one empty IceCandidateUpdate for each entry in field 1 as a parse target. With
        // three servers on the wire, three templates go to getRepeatedObj, and its returned list
        // replaces them.
        this.iceServers = new ArrayList<IceCandidateUpdate>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            this.iceServers.add(new IceCandidateUpdate());
        }
        this.iceServers = values.getRepeatedObj(1, this.iceServers);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Writes the whole list under field 1, the field parse reads.
        writer.writeRepeatedObj(1, this.iceServers);
    }

    @Override
    public String toString() {
        String res = "IceServersSignal{";
        res += "iceServers=" + this.iceServers;
        res += "}";
        return res;
    }
}
