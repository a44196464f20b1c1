/*
 * Converts one chat-list entry to and from BSER, with the peer and the last message nested as
 * objects. Field 3 is the only optional field: parse may leave topMessage null and serialize then
 * omits it, while the peer, unread count and favourite flag are written unconditionally.
 */
package im.dlg.core.api;

import im.dlg.core.api.updates.MessageUpdate;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * One entry of the chat list: its peer, how many messages are unread, its last message (field 3,
 * absent in an empty chat) and whether it is a favourite.
 */
public class ApiDialog extends BserObject {

    private ApiPeer peer;
    private int unreadCount;
    private MessageUpdate topMessage;
    private boolean favourite;

    public ApiDialog() {

    }

    public ApiDialog(ApiPeer peer, int unreadCount, MessageUpdate topMessage, boolean favourite) {
        this.peer = peer;
        this.unreadCount = unreadCount;
        this.topMessage = topMessage;
        this.favourite = favourite;
    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public int getUnreadCount() {
        return this.unreadCount;
    }

    public MessageUpdate getTopMessage() {
        return this.topMessage;
    }

    public boolean isFavourite() {
        return this.favourite;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        this.unreadCount = values.getInt(2);
        // A null result is kept, so callers of getTopMessage must handle a chat that has no last
        // message.
        this.topMessage = values.optObj(3, new MessageUpdate());
        this.favourite = values.getBool(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        writer.writeInt(2, this.unreadCount);
        // Skipping field 3 when it is null is what lets an empty chat round-trip; the other fields
        // have no such check.
        if (this.topMessage != null) {
            writer.writeObject(3, this.topMessage);
        }
        writer.writeBool(4, this.favourite);
    }

    @Override
    public String toString() {
        String res = "ApiDialog{";
        res += "peer=" + this.peer;
        res += ", unreadCount=" + this.unreadCount;
        res += ", topMessage=" + this.topMessage;
        res += ", favourite=" + this.favourite;
        res += "}";
        return res;
    }
}
