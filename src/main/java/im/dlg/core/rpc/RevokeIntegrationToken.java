/*
 * Defines a request carrying one OutPeer object, groupPeer, under tag 1. The declared reply type
 * is IntegrationToken. parse fills a blank instance through read, and write encodes the nested
 * object under the same tag.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class RevokeIntegrationToken extends im.dlg.core.network.parser.RpcRequest<IntegrationToken> {
    public static RevokeIntegrationToken parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new RevokeIntegrationToken(), src);
    }

    private im.dlg.core.api.OutPeer groupPeer;

    public RevokeIntegrationToken(im.dlg.core.api.OutPeer groupPeer) {
        this.groupPeer = groupPeer;
    }

    public RevokeIntegrationToken() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // getObj is handed a new empty OutPeer to fill from tag 1, and the filled object becomes
        // the field.
        this.groupPeer = values.getObj(1, new im.dlg.core.api.OutPeer());
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // groupPeer is required, and a null value throws IOException before anything is written.
        if (this.groupPeer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.groupPeer);
    }


    @Override
    public String toString() {
        String res = "rpc RevokeIntegrationToken{";
        res += "groupPeer=" + this.groupPeer;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 184;
    }

    @Override
    public String getTypeName() {
        return "RevokeIntegrationToken";
    }
}
