/*
 * RPC request 4015 that deletes messages from a peer's chat and expects a Seq. The mids do not sit
 * directly in the request. serialize wraps them in a ReferencedMessages struct under field 2, and
 * parse unwraps that struct with getMids. Callers therefore work with a plain list of UniqueId
 * while the encoding carries the nested form.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.api.OutPeer;
import im.dlg.core.api.updates.MessageUpdate.ReferencedMessages;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.rpc.Seq;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;

import java.io.IOException;
import java.util.List;

/**
 * Deletes messages of a peer by mid (field 2, a list of mids): for this user only when forMe, else
 * for everyone in the chat.
 */
public class RequestDeleteMessage extends RpcRequest<Seq> {

    private OutPeer peer;
    private List<UniqueId> mids;
    private boolean forMe;

    public RequestDeleteMessage() {

    }

    public OutPeer getPeer() {
        return this.peer;
    }

    public List<UniqueId> getMids() {
        return this.mids;
    }

    public boolean isForMe() {
        return this.forMe;
    }

    public RequestDeleteMessage(OutPeer peer, List<UniqueId> mids, boolean forMe) {
        this.peer = peer;
        // The list is kept by reference and is read again each time serialize runs.
        this.mids = mids;
        this.forMe = forMe;
    }

    public static RequestDeleteMessage parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestDeleteMessage(), data);
    }

    @Override
    public int getTypeId() {
        return 4015;
    }

    @Override
    public String getTypeName() {
        return "DeleteMessage";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new OutPeer());
        // Decodes field 2 as a nested ReferencedMessages and keeps only its mid list, not the
        // wrapper.
        this.mids = values.getObj(2, new ReferencedMessages()).getMids();
        this.forMe = values.getBool(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        // A new ReferencedMessages is built from the current list on each serialize, mirroring the
        // unwrapping in parse.
        writer.writeObject(2, new ReferencedMessages(this.mids));
        writer.writeBool(3, this.forMe);
    }

    @Override
    public String toString() {
        String res = "RequestDeleteMessage{";
        res += "peer=" + this.peer;
        res += ", mids=" + this.mids;
        res += ", forMe=" + this.forMe;
        res += "}";
        return res;
    }
}
