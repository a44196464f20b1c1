/*
 * Sends a new text for one message, named by peer and message id, and expects a SeqDate reply. The
 * message id travels as raw bytes and is rebuilt into a UniqueId on parse.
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
 * Replaces the text of a sent message.
 */
public class RequestEditText extends RpcRequest<SeqDate> {

    private OutPeer peer;
    /**
     * Kept as a UniqueId in memory but written as its byte array in field 2.
     */
    private UniqueId mid;
    private String text;

    public RequestEditText() {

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

    public RequestEditText(OutPeer peer, UniqueId mid, String text) {
        this.peer = peer;
        this.mid = mid;
        this.text = text;
    }

    public static RequestEditText parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestEditText(), data);
    }

    @Override
    public int getTypeId() {
        return 4004;
    }

    @Override
    public String getTypeName() {
        return "EditText";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new OutPeer());
        // Field 2 holds plain bytes, so they are wrapped back into a UniqueId. toByteArray in
        // serialize is the reverse step.
        this.mid = new UniqueId(values.getBytes(2));
        this.text = values.getString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The write order 1, 2, 3 matches the read order in parse.
        writer.writeObject(1, this.peer);
        writer.writeBytes(2, this.mid.toByteArray());
        writer.writeString(3, this.text);
    }

    @Override
    public String toString() {
        // Prints all three fields, including the full text.
        String res = "RequestEditText{";
        res += "peer=" + this.peer;
        res += ", mid=" + this.mid;
        res += ", text=" + this.text;
        res += "}";
        return res;
    }
}
