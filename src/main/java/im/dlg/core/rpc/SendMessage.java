/*
 * Defines a message-send request whose reply type is SeqDateMid. It carries the target peer, a
 * long rid, and the message body as raw bytes. Optional parts are an integer flag, forward and
 * reply references, and three repeated lists: search predicates as objects and two lists of
 * integers. read and write use the same tags: 1, 3, 4, 5, 8, 9, 10, 11 and 12. Tags 2, 6 and 7 are
 * neither read nor written.
 */
package im.dlg.core.rpc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SendMessage extends im.dlg.core.network.parser.RpcRequest<SeqDateMid> {
    public static SendMessage parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SendMessage(), src);
    }

    private im.dlg.core.api.OutPeer peer;
    private long rid;
    private im.dlg.core.api.Message message;
    /**
     * A nullable Integer, so its absence can be told apart from a set value. When null, tag 5 is
     * not written.
     */
    private Integer isOnlyForUser;
    private im.dlg.core.api.MessageReference forward;
    private im.dlg.core.api.MessageReference reply;
    private List<im.dlg.core.api.SearchPredicate> searchPredicates;
    private List<Integer> whiteList;
    private List<Integer> blackList;

    /**
     * Stores every argument as given, including the list references.
     */
    public SendMessage(im.dlg.core.api.OutPeer peer, long rid, im.dlg.core.api.Message message, Integer isOnlyForUser, im.dlg.core.api.MessageReference forward, im.dlg.core.api.MessageReference reply, List<im.dlg.core.api.SearchPredicate> searchPredicates, List<Integer> whiteList, List<Integer> blackList) {
        this.peer = peer;
        this.rid = rid;
        this.message = message;
        this.isOnlyForUser = isOnlyForUser;
        this.forward = forward;
        this.reply = reply;
        this.searchPredicates = searchPredicates;
        this.whiteList = whiteList;
        this.blackList = blackList;
    }

    public SendMessage() {

    }

    public im.dlg.core.api.OutPeer getPeer() {
        return this.peer;
    }

    public long getRid() {
        return this.rid;
    }

    public im.dlg.core.api.Message getMessage() {
        return this.message;
    }

    public im.dlg.core.api.MessageReference getForward() {
        return this.forward;
    }

    public im.dlg.core.api.MessageReference getReply() {
        return this.reply;
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // A fresh OutPeer is handed to getObj to be filled from tag 1.
        this.peer = values.getObj(1, new im.dlg.core.api.OutPeer());
        this.rid = values.getLong(3);
        // The message body is read as a raw byte array and decoded with Message.fromBytes. write
        // produces these bytes with toByteArray.
        this.message = im.dlg.core.api.Message.fromBytes(values.getBytes(4));
        this.isOnlyForUser = values.optInt(5);
        // Both references use tag-specific optObj reads with their own new MessageReference. A tag
        // that is not read leaves that field null.
        this.forward = values.optObj(8, new im.dlg.core.api.MessageReference());
        this.reply = values.optObj(9, new im.dlg.core.api.MessageReference());
        // One empty instance per repeated entry, filled in by the reader
        List<im.dlg.core.api.SearchPredicate> esearchPredicates = new ArrayList<im.dlg.core.api.SearchPredicate>();
        // The count of tag 10 entries sets how many blank predicates are made. For example, a
        // count of 3 yields three empty SearchPredicate objects for getRepeatedObj to fill in
        // order.
        int esearchPredicates_len = values.getRepeatedCount(10);
        for (int i = 0; i < esearchPredicates_len; i++) {
            esearchPredicates.add(new im.dlg.core.api.SearchPredicate());
        }
        this.searchPredicates = values.getRepeatedObj(10, esearchPredicates);
        // The two integer lists come straight from their repeated tags, 11 and 12.
        this.whiteList = values.getRepeatedInt(11);
        this.blackList = values.getRepeatedInt(12);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // peer and message are required and checked in tag order. A null message throws only after
        // tags 1 and 3 have been written.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        writer.writeLong(3, this.rid);
        if (this.message == null) {
            throw new IOException();
        }
        // The message body is written as bytes, not as a nested object, which mirrors the
        // fromBytes call in read.
        writer.writeBytes(4, this.message.toByteArray());
        // The optional tags 5, 8 and 9 are skipped when null.
        if (this.isOnlyForUser != null) {
            writer.writeInt(5, this.isOnlyForUser);
        }
        if (this.forward != null) {
            writer.writeObject(8, this.forward);
        }
        if (this.reply != null) {
            writer.writeObject(9, this.reply);
        }
        // The three lists are passed to the writer with no null check.
        writer.writeRepeatedObj(10, this.searchPredicates);
        writer.writeRepeatedInt(11, this.whiteList);
        writer.writeRepeatedInt(12, this.blackList);
    }


    @Override
    public String toString() {
        String res = "rpc SendMessage{";
        res += "peer=" + this.peer;
        res += ", rid=" + this.rid;
        res += ", message=" + this.message;
        res += ", isOnlyForUser=" + this.isOnlyForUser;
        res += ", forward=" + this.forward;
        res += ", reply=" + this.reply;
        // The lists are masked, so only whether each one is present is shown.
        res += ", searchPredicates=" + (this.searchPredicates != null ? "***" : "null");
        res += ", whiteList=" + (this.whiteList != null ? "***" : "null");
        res += ", blackList=" + (this.blackList != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 92;
    }

    @Override
    public String getTypeName() {
        return "SendMessage";
    }
}
