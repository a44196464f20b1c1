/*
 * Holds one Space under field 1, which write treats as mandatory by throwing on null. read fills a
 * fresh Space through getObj. No getter exists, so the object is only used by write and toString.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.Space;

import java.io.IOException;

public class SetSpaceAvatarResponse extends im.dlg.core.network.parser.Response {

    private Space space;

    public SetSpaceAvatarResponse() {

    }

    public static SetSpaceAvatarResponse parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SetSpaceAvatarResponse(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // Each call to read passes a new blank Space to getObj and stores whatever comes back in
        // the field.
        this.space = values.getObj(1, new Space());
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        if (this.space == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.space);
    }

    @Override
    public String toString() {
        String res = "";
        res = "tuple SetSpaceAvatar{";
        res += "space=" + (this.space != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 1686;
    }
}
