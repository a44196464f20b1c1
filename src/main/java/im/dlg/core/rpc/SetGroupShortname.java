/*
 * Defines a request that sets a shortname on a group. It carries a GroupOutPeer under tag 1 and
 * the shortname string under tag 2, with RpcMessage130 as its reply type. It can be built with the
 * two-argument constructor or filled by read during parse, and write encodes both tags in order.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class SetGroupShortname extends im.dlg.core.network.parser.RpcRequest<im.dlg.core.api.rpc.RpcMessage130> {
    public static SetGroupShortname parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SetGroupShortname(), src);
    }

    private im.dlg.core.api.GroupOutPeer peer;
    private String shortname;

    public SetGroupShortname(im.dlg.core.api.GroupOutPeer peer, String shortname) {
        this.peer = peer;
        this.shortname = shortname;
    }

    public SetGroupShortname() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // getObj fills a new GroupOutPeer from tag 1, and getString reads the required shortname
        // from tag 2.
        this.peer = values.getObj(1, new im.dlg.core.api.GroupOutPeer());
        this.shortname = values.getString(2);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // Both fields are required. A null shortname throws IOException after the peer has already
        // been written under tag 1.
        if (this.peer == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.peer);
        if (this.shortname == null) {
            throw new IOException();
        }
        writer.writeString(2, this.shortname);
    }


    @Override
    public String toString() {
        // The peer and shortname are printed in full, with no masking.
        String res = "rpc SetGroupShortname{";
        res += "peer=" + this.peer;
        res += ", shortname=" + this.shortname;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 129;
    }

    @Override
    public String getTypeName() {
        return "SetGroupShortname";
    }
}
