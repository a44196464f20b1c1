/*
 * Sets or clears one reaction on one message of a peer and expects a ReactionsResponse reply. All
 * four values are written on every call, and the message id travels as raw bytes.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.api.OutPeer;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.rpc.ReactionsResponse;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;

import java.io.IOException;

/**
 * Adds (set) or takes back this user's reaction code (field 3) to the message mid (field 2) of a
 * peer (field 1). The reply holds the message's reactions after the change.
 */
public class RequestMessageReaction extends RpcRequest<ReactionsResponse> {

    private OutPeer peer;
    private UniqueId mid;
    private String code;
    /**
     * true adds the reaction and false takes it back. The same code string is sent either way.
     */
    private boolean set;

    public RequestMessageReaction() {

    }

    public RequestMessageReaction(OutPeer peer, UniqueId mid, String code, boolean set) {
        this.peer = peer;
        this.mid = mid;
        this.code = code;
        this.set = set;
    }

    public OutPeer getPeer() {
        return this.peer;
    }

    public UniqueId getMid() {
        return this.mid;
    }

    public String getCode() {
        return this.code;
    }

    public boolean isSet() {
        return this.set;
    }

    public static RequestMessageReaction parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestMessageReaction(), data);
    }

    @Override
    public int getTypeId() {
        return 4036;
    }

    @Override
    public String getTypeName() {
        return "MessageReaction";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new OutPeer());
        // The bytes of field 2 are wrapped back into a UniqueId, the reverse of toByteArray in
        // serialize.
        this.mid = new UniqueId(values.getBytes(2));
        this.code = values.getString(3);
        // The flag is read last, matching the write order.
        this.set = values.getBool(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        writer.writeBytes(2, this.mid.toByteArray());
        writer.writeString(3, this.code);
        // Written even when it is false, so a removal still sends field 4.
        writer.writeBool(4, this.set);
    }
}
