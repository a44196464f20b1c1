/*
 * Carries a peer and an archived flag. The static parse(byte[]) makes a blank instance and hands
 * it with the bytes to BserParser, which fills it through parse(BserValues) from field 1 (the peer
 * as a nested object) and field 2 (the flag). serialize writes the same two fields.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A peer's chat was moved into (or out of) the archive.
 */
public class UpdateChatArchived extends Update {

    private ApiPeer peer;
    private boolean archived;

    public UpdateChatArchived() {

    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public boolean isArchived() {
        return this.archived;
    }

    public static UpdateChatArchived parse(byte[] data) throws IOException {
        return BserParser.parse(new UpdateChatArchived(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // getObj is given a new ApiPeer, and what it returns becomes peer.
        this.peer = values.getObj(1, new ApiPeer());
        this.archived = values.getBool(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        writer.writeBool(2, this.archived);
    }

    @Override
    public String toString() {
        String res = "UpdateChatArchived{";
        res += "peer=" + this.peer;
        res += ", archived=" + this.archived;
        res += "}";
        return res;
    }
}
