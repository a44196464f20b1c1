/*
 * Serializes a request that carries one nickname string as field 1. parseFrom creates an empty
 * instance and lets BserParser call read. write refuses to emit a request whose nickname was never
 * set.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class CheckNickName extends im.dlg.core.network.parser.RpcRequest<im.dlg.core.api.rpc.RpcMessage207> {

    private String nickname;

    public CheckNickName() {

    }

    public static CheckNickName parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new CheckNickName(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.nickname = values.getString(1);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // A null nickname stops writing with an IOException. No setter is declared, so an instance
        // made with the no-arg constructor only gets a nickname once read has run.
        if (this.nickname == null) {
            throw new IOException();
        }
        writer.writeString(1, this.nickname);
    }

    @Override
    public String toString() {
        String res = "";
        res = "rpc CheckNickName{";
        res += "nickname=" + this.nickname;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 206;
    }

    @Override
    public String getTypeName() {
        return "CheckNickName";
    }
}
