/*
 * Wraps a required Space in field 1. read decodes it into a new Space via getObj, write throws an
 * IOException when it is missing, and toString masks it as *** or null. There is no getter.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.Space;

import java.io.IOException;

public class SetSpaceShortnameResponse extends im.dlg.core.network.parser.Response {

    private Space space;

    public SetSpaceShortnameResponse() {

    }

    public static SetSpaceShortnameResponse parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SetSpaceShortnameResponse(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // A fresh Space goes to getObj on each read, and the field takes the returned object.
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
        res = "tuple SetSpaceShortname{";
        res += "space=" + (this.space != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 1653;
    }
}
