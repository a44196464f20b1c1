/*
 * Carries an edit of one message: the peer (field 1), the message id mid (field 2), the edit date
 * (field 3) and the new content (field 4). The id and the content are byte strings rather than
 * nested objects. parse wraps field 2 in a UniqueId and decodes field 4 with Message.fromBytes,
 * and serialize turns both back into bytes with toByteArray.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.api.Message;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;

import java.io.IOException;

/**
 * The message mid of a peer got new content (an edit) at date.
 */
public class UpdateMessageContentChanged extends Update {

    private ApiPeer peer;
    private UniqueId mid;
    private long date;
    private Message message;

    public UpdateMessageContentChanged() {

    }

    public UpdateMessageContentChanged(ApiPeer peer, UniqueId mid, long date, Message message) {
        this.peer = peer;
        this.mid = mid;
        this.date = date;
        this.message = message;
    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public UniqueId getMid() {
        return this.mid;
    }

    public long getDate() {
        return this.date;
    }

    public Message getMessage() {
        return this.message;
    }

    public static UpdateMessageContentChanged parse(byte[] data) throws IOException {
        return BserParser.parse(new UpdateMessageContentChanged(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        this.mid = new UniqueId(values.getBytes(2));
        this.date = values.getLong(3);
        this.message = Message.fromBytes(values.getBytes(4));
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // mid and message are dereferenced in this method, so both must be set, or serialize
        // throws a NullPointerException.
        writer.writeObject(1, this.peer);
        writer.writeBytes(2, this.mid.toByteArray());
        writer.writeLong(3, this.date);
        writer.writeBytes(4, this.message.toByteArray());
    }
}
