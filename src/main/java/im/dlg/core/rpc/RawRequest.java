/*
 * Wraps one optional opaque byte array under field 1. read keeps whatever optBytes yields, write
 * skips the field when the array is null, and toString only shows whether a body exists.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class RawRequest extends im.dlg.core.network.parser.Response {

    private byte[] body;

    public RawRequest() {

    }

    public static RawRequest parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new RawRequest(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.body = values.optBytes(1);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // Because of this guard, an instance made with the no-arg constructor can be written
        // without error, producing a message with no fields.
        if (this.body != null) {
            writer.writeBytes(1, this.body);
        }
    }

    @Override
    public String toString() {
        String res = "";
        res = "tuple RawRequest{";
        res += "body=" + (this.body != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 2578;
    }
}
