/*
 * Defines a request that carries one string, hash, under tag 1. The reply type is BusAckResponse.
 * parse fills an empty instance through read, and write refuses to encode when hash is null.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class ResendCode extends im.dlg.core.network.parser.RpcRequest<BusAckResponse> {
    public static ResendCode parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new ResendCode(), src);
    }

    private String hash;

    public ResendCode(String hash) {
        this.hash = hash;
    }

    public ResendCode() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.hash = values.getString(1);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // The null check runs before anything is written, so a rejected request leaves the writer
        // untouched.
        if (this.hash == null) {
            throw new IOException();
        }
        writer.writeString(1, this.hash);
    }


    /**
     * Prints no fields, so the hash value never appears in log output.
     */
    @Override
    public String toString() {
        String res = "rpc ResendCode{";
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 188;
    }

    @Override
    public String getTypeName() {
        return "ResendCode";
    }
}
