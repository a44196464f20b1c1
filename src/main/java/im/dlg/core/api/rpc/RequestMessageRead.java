/*
 * Marks a peer's messages as read up to a date and expects a Seq reply. The date is a nullable
 * Long that is sent only when set.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.api.OutPeer;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.rpc.Seq;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Marks the messages of a peer read up to messageMax (a date).
 */
public class RequestMessageRead extends RpcRequest<Seq> {

    private OutPeer peer;
    /**
     * Boxed so that it can be null, which leaves field 2 out of the request.
     */
    private Long messageMax;

    public RequestMessageRead() {

    }

    public OutPeer getPeer() {
        return this.peer;
    }

    public Long getMessageMax() {
        return this.messageMax;
    }

    /**
     * Passing null sends only the peer.
     */
    public RequestMessageRead(OutPeer peer, Long messageMax) {
        this.peer = peer;
        this.messageMax = messageMax;
    }

    public static RequestMessageRead parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestMessageRead(), data);
    }

    @Override
    public int getTypeId() {
        return 4009;
    }

    @Override
    public String getTypeName() {
        return "MessageRead";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new OutPeer());
        // optLong matches the conditional write of field 2 in serialize.
        this.messageMax = values.optLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        if (this.messageMax != null) {
            // Auto-unboxed, which is safe here only because of the null check above.
            writer.writeLong(2, this.messageMax);
        }
    }

    @Override
    public String toString() {
        String res = "RequestMessageRead{";
        res += "peer=" + this.peer;
        res += ", messageMax=" + this.messageMax;
        res += "}";
        return res;
    }
}
