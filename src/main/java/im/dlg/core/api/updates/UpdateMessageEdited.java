/*
 * Carries the peer (BSER field 1), the message id (field 2, raw bytes wrapped in a UniqueId) and
 * the edit date (field 3) of an edited message. The three-argument constructor sets all three for
 * sending. parse and serialize handle the fields in the same order, and toString prints them.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;

import java.io.IOException;

/**
 * A message was edited at date.
 */
public class UpdateMessageEdited extends Update {

    private ApiPeer peer;
    private UniqueId mid;
    private long date;

    public UpdateMessageEdited() {

    }

    public UpdateMessageEdited(ApiPeer peer, UniqueId mid, long date) {
        this.peer = peer;
        this.mid = mid;
        this.date = date;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        this.mid = new UniqueId(values.getBytes(2));
        this.date = values.getLong(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        // mid is turned back into the bytes parse read, so it must be set before serialize is
        // called.
        writer.writeBytes(2, this.mid.toByteArray());
        writer.writeLong(3, this.date);
    }

    @Override
    public String toString() {
        String res = "UpdateMessageEdited{";
        res += "peer=" + this.peer;
        res += ", mid=" + this.mid;
        res += ", date=" + this.date;
        res += "}";
        return res;
    }
}
