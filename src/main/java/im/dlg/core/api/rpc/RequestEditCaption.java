/*
 * RPC request 4005 that sets a new caption on a message, answered with SeqDate. The message is
 * named by its peer in field 1 and its mid in field 2, and the text goes in field 3. Unlike
 * RequestDeleteMessage, the mid is sent as raw bytes: serialize writes mid.toByteArray() and parse
 * rebuilds a UniqueId from those bytes, so the two steps must stay in step.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.api.OutPeer;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.rpc.SeqDate;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;

import java.io.IOException;

/**
 * Replaces the caption of a sent media message.
 */
public class RequestEditCaption extends RpcRequest<SeqDate> {

    private OutPeer peer;
    private UniqueId mid;
    private String text;

    public RequestEditCaption() {

    }

    public OutPeer getPeer() {
        return this.peer;
    }

    public UniqueId getMid() {
        return this.mid;
    }

    public String getText() {
        return this.text;
    }

    public RequestEditCaption(OutPeer peer, UniqueId mid, String text) {
        this.peer = peer;
        this.mid = mid;
        this.text = text;
    }

    public static RequestEditCaption parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestEditCaption(), data);
    }

    @Override
    public int getTypeId() {
        return 4005;
    }

    @Override
    public String getTypeName() {
        return "EditCaption";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new OutPeer());
        // Rebuilds the id from the bytes in field 2, the inverse of toByteArray in serialize.
        this.mid = new UniqueId(values.getBytes(2));
        this.text = values.getString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        // toByteArray is called on mid directly, so mid must be set before serialize runs.
        writer.writeBytes(2, this.mid.toByteArray());
        writer.writeString(3, this.text);
    }

    @Override
    public String toString() {
        String res = "RequestEditCaption{";
        res += "peer=" + this.peer;
        res += ", mid=" + this.mid;
        res += ", text=" + this.text;
        res += "}";
        return res;
    }
}
