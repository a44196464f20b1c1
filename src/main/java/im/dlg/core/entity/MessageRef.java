/*
 * Maps a server message to its local copy by pairing the chat peer with the rid under which that
 * chat's message list keeps it. Both round-trip through bser, with CREATOR giving parse a blank
 * instance.
 */
package im.dlg.core.entity;

import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Where a server message is kept locally: the chat's peer (field 1) and the message's local rid
 * (field 2).
 */
public class MessageRef extends BserObject {

    public static final BserCreator<MessageRef> CREATOR = MessageRef::new;

    private Peer peer;
    private long rid;

    public MessageRef(Peer peer, long rid) {
        this.peer = peer;
        this.rid = rid;
    }

    private MessageRef() {

    }

    public Peer getPeer() {
        return peer;
    }

    /**
     * The rid is a primitive long, so the boxed Long returned here is never null.
     */
    public Long getRid() {
        return rid;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        peer = values.getObj(1, Peer.CREATOR.createInstance());
        rid = values.getLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, peer);
        writer.writeLong(2, rid);
    }
}
