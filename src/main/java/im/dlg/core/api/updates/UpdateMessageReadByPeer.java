/*
 * Carries a peer and the date up to which the other side read this user's messages, as BSER fields
 * 1 and 2, both required. The static parse(byte[]) hands a blank instance to BserParser, which
 * fills it through parse(BserValues). serialize writes the two fields back.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The other side of a peer read this user's messages up to date.
 */
public class UpdateMessageReadByPeer extends Update {

    private ApiPeer peer;
    private long date;

    public UpdateMessageReadByPeer() {

    }

    public UpdateMessageReadByPeer(ApiPeer peer, long date) {
        this.peer = peer;
        this.date = date;
    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public long getDate() {
        return this.date;
    }

    public static UpdateMessageReadByPeer parse(byte[] data) throws IOException {
        return BserParser.parse(new UpdateMessageReadByPeer(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        // date is a primitive long read with getLong, so unlike UpdateMessageRead there is no null
        // case.
        this.date = values.getLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        writer.writeLong(2, this.date);
    }
}
