/*
 * Ties a message sent from this device, known by its rid, to the date and mid the server gave it.
 * The peer, rid and date travel as BSER fields 1 to 3. The static parse(byte[]) fills a blank
 * instance through BserParser, and serialize writes all four fields back in the same order.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;

import java.io.IOException;

/**
 * A message this device sent was accepted: its rid now has the server's date and mid.
 */
public class UpdateMessageSent extends Update {

    private ApiPeer peer;
    private long rid;
    private long date;
    private UniqueId mid;

    public UpdateMessageSent() {

    }

    public UpdateMessageSent(ApiPeer peer, long rid, long date, UniqueId mid) {
        this.peer = peer;
        this.rid = rid;
        this.date = date;
        this.mid = mid;
    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public long getRid() {
        return this.rid;
    }

    public long getDate() {
        return this.date;
    }

    public UniqueId getMid() {
        return this.mid;
    }

    public static UpdateMessageSent parse(byte[] data) throws IOException {
        return BserParser.parse(new UpdateMessageSent(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        this.rid = values.getLong(2);
        this.date = values.getLong(3);
        // Field 4 is read as bytes and wrapped in a new UniqueId, so the mid travels in its byte
        // form, not as a nested object. serialize reverses this with toByteArray, which needs mid
        // to be set.
        this.mid = new UniqueId(values.getBytes(4));
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        writer.writeLong(2, this.rid);
        writer.writeLong(3, this.date);
        writer.writeBytes(4, this.mid.toByteArray());
    }

    @Override
    public String toString() {
        String res = "UpdateMessageSent{";
        res += "peer=" + this.peer;
        res += ", rid=" + this.rid;
        res += ", date=" + this.date;
        res += ", mid=" + this.mid;
        res += "}";
        return res;
    }
}
