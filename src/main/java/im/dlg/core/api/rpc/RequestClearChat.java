/*
 * RPC request 4016 that carries one OutPeer in field 1 and expects a Seq in reply. The static
 * parse and the instance parse rebuild it from bytes by decoding the nested peer into a fresh
 * OutPeer. serialize writes that peer back under the same field.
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
 * Clears the messages of a peer's chat; the chat stays in the chat list.
 */
public class RequestClearChat extends RpcRequest<Seq> {

    /**
     * The only field, so two requests for the same peer encode to the same bytes.
     */
    private OutPeer peer;

    public RequestClearChat() {

    }

    public OutPeer getPeer() {
        return this.peer;
    }

    public RequestClearChat(OutPeer peer) {
        this.peer = peer;
    }

    public static RequestClearChat parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestClearChat(), data);
    }

    @Override
    public int getTypeId() {
        // Each request class here keeps its own id. 4016 sits one above RequestDeleteMessage's
        // 4015.
        return 4016;
    }

    @Override
    public String getTypeName() {
        return "ClearChat";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new OutPeer());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
    }

    @Override
    public String toString() {
        String res = "RequestClearChat{";
        res += "peer=" + this.peer;
        res += "}";
        return res;
    }
}
