/*
 * Defines a request carrying one GroupOutPeer object, groupPeer, under tag 1, with InviteUrl as
 * its reply type. parse builds the instance through read, and write encodes the same nested
 * object.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class RevokeInviteUrl extends im.dlg.core.network.parser.RpcRequest<InviteUrl> {
    public static RevokeInviteUrl parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new RevokeInviteUrl(), src);
    }

    private im.dlg.core.api.GroupOutPeer groupPeer;

    public RevokeInviteUrl(im.dlg.core.api.GroupOutPeer groupPeer) {
        this.groupPeer = groupPeer;
    }

    public RevokeInviteUrl() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // A fresh GroupOutPeer is passed to getObj, which fills it from tag 1.
        this.groupPeer = values.getObj(1, new im.dlg.core.api.GroupOutPeer());
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // groupPeer is required, and a null value throws IOException and writes nothing.
        if (this.groupPeer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.groupPeer);
    }


    @Override
    public String toString() {
        String res = "rpc RevokeInviteUrl{";
        res += "groupPeer=" + this.groupPeer;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 179;
    }

    @Override
    public String getTypeName() {
        return "RevokeInviteUrl";
    }
}
