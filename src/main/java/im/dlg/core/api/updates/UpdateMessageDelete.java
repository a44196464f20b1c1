/*
 * Carries the ids of messages deleted from a peer's chat. The peer goes in BSER field 1. The id
 * list is not a repeated field: it is wrapped in a ReferencedMessages object in field 2, which
 * parse unwraps with getMids and serialize rebuilds from the current list. The static
 * parse(byte[]) fills a blank instance through BserParser.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.api.updates.MessageUpdate.ReferencedMessages;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;

import java.io.IOException;
import java.util.List;

/**
 * Messages of a peer were deleted, by mid (field 2, a list of mids).
 */
public class UpdateMessageDelete extends Update {

    private ApiPeer peer;
    private List<UniqueId> mids;

    public UpdateMessageDelete() {

    }

    public UpdateMessageDelete(ApiPeer peer, List<UniqueId> mids) {
        this.peer = peer;
        this.mids = mids;
    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public List<UniqueId> getMids() {
        return this.mids;
    }

    public static UpdateMessageDelete parse(byte[] data) throws IOException {
        return BserParser.parse(new UpdateMessageDelete(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        // The new ReferencedMessages serves only as a carrier: getObj fills it from field 2, and
        // only its mid list is kept.
        this.mids = values.getObj(2, new ReferencedMessages()).getMids();
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        writer.writeObject(2, new ReferencedMessages(this.mids));
    }

    @Override
    public String toString() {
        String res = "UpdateMessageDelete{";
        res += "peer=" + this.peer;
        res += ", mids=" + this.mids;
        res += "}";
        return res;
    }
}
