/*
 * Holds one search hit: a nested ApiPeer in field 1, longs for the random id and the date in
 * fields 2 and 3, the sender's int id in field 4 and the text in field 5. parse and serialize use
 * the same field numbers and types, so each value maps to exactly one field on the wire.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * One message found by a text search: its chat (1), random id (2), date (3), sender (4) and
 * text (5).
 */
public class MessageSearchResult extends BserObject {

    private ApiPeer peer;
    private long rid;
    private long date;
    private int senderId;
    private String text;

    /**
     * Leaves peer and text null and the numbers at 0 until parse runs.
     */
    public MessageSearchResult() {

    }

    public MessageSearchResult(ApiPeer peer, long rid, long date, int senderId, String text) {
        this.peer = peer;
        this.rid = rid;
        this.date = date;
        this.senderId = senderId;
        this.text = text;
    }

    public ApiPeer getPeer() {
        return peer;
    }

    public long getRid() {
        return rid;
    }

    public long getDate() {
        return date;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getText() {
        return text;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Hands a new ApiPeer to getObj as the object that field 1 is parsed into.
        peer = values.getObj(1, new ApiPeer());
        rid = values.getLong(2);
        date = values.getLong(3);
        senderId = values.getInt(4);
        text = values.getString(5);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Writes the fields in order 1 to 5, with the same types parse reads.
        writer.writeObject(1, peer);
        writer.writeLong(2, rid);
        writer.writeLong(3, date);
        writer.writeInt(4, senderId);
        writer.writeString(5, text);
    }
}
