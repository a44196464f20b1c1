/*
 * Holds a single RawValue carried as bytes under field 1. read converts the bytes with
 * RawValue.fromBytes, and write converts back with toBytes. Unlike RawRequest, the value is
 * mandatory, so write throws when nothing was read.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.RawValue;

import java.io.IOException;

public class RawRequestObsolete extends im.dlg.core.network.parser.Response {

    private RawValue result;

    public RawRequestObsolete() {

    }

    public static RawRequestObsolete parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new RawRequestObsolete(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // getBytes is used here rather than optBytes, matching how other fields that write treats
        // as mandatory are read.
        this.result = RawValue.fromBytes(values.getBytes(1));
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        if (this.result == null) {
            throw new IOException();
        }
        writer.writeBytes(1, this.result.toBytes());
    }

    @Override
    public String toString() {
        String res = "";
        res = "tuple RawRequestObsolete{";
        res += "result=" + (this.result != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 2570;
    }
}
