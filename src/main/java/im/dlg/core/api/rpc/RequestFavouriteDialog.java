/*
 * Marks one dialog, named by its OutPeer, as a favourite and expects a Seq reply. The peer is the
 * only field and is written as a nested object.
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
 * Adds a dialog to the favourites.
 */
public class RequestFavouriteDialog extends RpcRequest<Seq> {

    private OutPeer peer;

    public RequestFavouriteDialog() {

    }

    public OutPeer getPeer() {
        return this.peer;
    }

    public RequestFavouriteDialog(OutPeer peer) {
        this.peer = peer;
    }

    public static RequestFavouriteDialog parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestFavouriteDialog(), data);
    }

    @Override
    public int getTypeId() {
        return 4006;
    }

    @Override
    public String getTypeName() {
        return "FavouriteDialog";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // getObj receives a new OutPeer to fill from field 1.
        this.peer = values.getObj(1, new OutPeer());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The peer is written with no null check, so it must be set before the request is sent.
        writer.writeObject(1, this.peer);
    }

    @Override
    public String toString() {
        String res = "RequestFavouriteDialog{";
        res += "peer=" + this.peer;
        res += "}";
        return res;
    }
}
