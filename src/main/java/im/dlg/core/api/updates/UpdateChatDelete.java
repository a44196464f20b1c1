/*
 * Carries the peer whose chat was deleted, kept as a nested object in BSER field 1. The
 * one-argument constructor sets the peer for sending, while parse(byte[]) creates a blank instance
 * and lets BserParser fill it through parse(BserValues). serialize writes the same field back.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A peer's chat was deleted with its messages.
 */
public class UpdateChatDelete extends Update {

    private ApiPeer peer;

    public UpdateChatDelete() {

    }

    public UpdateChatDelete(ApiPeer peer) {
        this.peer = peer;
    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public static UpdateChatDelete parse(byte[] data) throws IOException {
        return BserParser.parse(new UpdateChatDelete(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
    }

    @Override
    public String toString() {
        String res = "UpdateChatDelete{";
        res += "peer=" + this.peer;
        res += "}";
        return res;
    }
}
