/*
 * Hands its whole wire form to a ReferencedMessages holder: parse and serialize pass straight
 * through to it, and getMids reads its list.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.core.api.updates.MessageUpdate.ReferencedMessages;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;

import java.io.IOException;
import java.util.List;

/**
 * The messages a sent message replies to or forwards: their mids (field 1, one entry per message).
 */
public class MessageReference extends BserObject {

    /**
     * Starts with a holder around an empty list, so parse and getMids work on an instance built
     * with the no-arg constructor.
     */
    private ReferencedMessages mids = new ReferencedMessages(new java.util.ArrayList<UniqueId>());

    public MessageReference() {

    }

    public MessageReference(List<UniqueId> mids) {
        this.mids = new ReferencedMessages(mids);
    }

    /**
     * Returns whatever list the holder exposes.
     */
    public List<UniqueId> getMids() {
        return this.mids.getMids();
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Parses into the existing holder instead of replacing it, so the same holder object stays
        // in place across parses.
        this.mids.parse(values);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        this.mids.serialize(writer);
    }
}
