/*
 * Carries a single mandatory Space under field 1. read decodes it through getObj into a new
 * instance, write refuses a null value with an IOException, and toString reports only presence. No
 * accessor is declared.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.Space;

import java.io.IOException;

public class SetSpaceTitleResponse extends im.dlg.core.network.parser.Response {

    private Space space;

    public SetSpaceTitleResponse() {

    }

    public static SetSpaceTitleResponse parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SetSpaceTitleResponse(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // The field is replaced by getObj's result every time read runs, starting from a new blank
        // Space.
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
        res = "tuple SetSpaceTitle{";
        res += "space=" + (this.space != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 1651;
    }
}
