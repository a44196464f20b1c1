/*
 * Wraps one OutPeer, written as a nested object in field 1, and expects a Seq reply. On parse a
 * blank OutPeer is handed to getObj to be filled from field 1; serialize writes the peer back
 * under the same number, and toString prints it through its own toString.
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
 * Removes a dialog from the favourites.
 */
public class RequestUnfavouriteDialog extends RpcRequest<Seq> {

    private OutPeer peer;

    public RequestUnfavouriteDialog() {

    }

    public OutPeer getPeer() {
        return this.peer;
    }

    public RequestUnfavouriteDialog(OutPeer peer) {
        this.peer = peer;
    }

    public static RequestUnfavouriteDialog parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestUnfavouriteDialog(), data);
    }

    @Override
    public int getTypeId() {
        return 4007;
    }

    @Override
    public String getTypeName() {
        return "UnfavouriteDialog";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // A new blank OutPeer is created on every parse and given to getObj as the object to
        // decode into.
        this.peer = values.getObj(1, new OutPeer());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
    }

    @Override
    public String toString() {
        String res = "RequestUnfavouriteDialog{";
        res += "peer=" + this.peer;
        res += "}";
        return res;
    }
}
