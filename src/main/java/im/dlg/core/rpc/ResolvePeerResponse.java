/*
 * Wraps one optional OutPeer under field 1. read takes whatever optObj returns, handing it a fresh
 * OutPeer, and write emits the field only when peer is non-null. getPeer can therefore return
 * null, and toString shows only whether a peer is set.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.OutPeer;

import java.io.IOException;

public class ResolvePeerResponse extends im.dlg.core.network.parser.Response {

    private OutPeer peer;

    public ResolvePeerResponse() {

    }

    public OutPeer getPeer() {
        return this.peer;
    }

    public static ResolvePeerResponse parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new ResolvePeerResponse(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.peer = values.optObj(1, new OutPeer());
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // With this guard, an instance with no peer can still be written, as a message without
        // field 1.
        if (this.peer != null) {
            writer.writeObject(1, this.peer);
        }
    }

    @Override
    public String toString() {
        String res = "";
        res = "tuple ResolvePeer{";
        res += "peer=" + (this.peer != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 237;
    }
}
