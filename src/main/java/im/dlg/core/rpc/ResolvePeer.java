/*
 * Defines a request that carries a single shortname string under tag 1, with ResolvePeerResponse
 * as its reply type. parse runs read on a fresh instance, and write encodes the same single tag.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class ResolvePeer extends im.dlg.core.network.parser.RpcRequest<ResolvePeerResponse> {
    public static ResolvePeer parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new ResolvePeer(), src);
    }

    private String shortname;

    public ResolvePeer(String shortname) {
        this.shortname = shortname;
    }

    public ResolvePeer() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.shortname = values.getString(1);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // shortname is required, and a null value throws IOException before tag 1 is written.
        if (this.shortname == null) {
            throw new IOException();
        }
        writer.writeString(1, this.shortname);
    }


    /**
     * Unlike the masked fields in other requests here, shortname is printed in full.
     */
    @Override
    public String toString() {
        String res = "rpc ResolvePeer{";
        res += "shortname=" + this.shortname;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 236;
    }

    @Override
    public String getTypeName() {
        return "ResolvePeer";
    }
}
