/*
 * An abstract base for peer events that keeps a long peer id in field 1 and reads and writes it.
 * Subclasses add their own fields from field 2 on and call these methods first, as
 * IceCandidateAdded and IceCandidatesRemoved do.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * An event of one peer's connection; the peer id is in field 1.
 */
public abstract class PeerEvent extends PeerState {

    private long peerId;

    /**
     * The subclasses' no-arg constructors pass 0 here until parse sets the real id.
     */
    public PeerEvent(long peerId) {
        this.peerId = peerId;
    }

    public long getPeerId() {
        return this.peerId;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Must run before a subclass reads its own fields, so that field 1 is consumed first.
        this.peerId = values.getLong(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.peerId);
    }
}
