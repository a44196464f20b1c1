/*
 * Carries a required string under field 1 and a boolean under field 2. write throws if the string
 * is null and otherwise writes both fields. No getters are declared, so the values are only
 * reached through write and toString.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class SendAuthCodeObsoleteResponse extends im.dlg.core.network.parser.Response {

    private String smsHash;

    private boolean isRegistered;

    public SendAuthCodeObsoleteResponse() {

    }

    public static SendAuthCodeObsoleteResponse parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SendAuthCodeObsoleteResponse(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.smsHash = values.getString(1);
        this.isRegistered = values.getBool(2);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        if (this.smsHash == null) {
            throw new IOException();
        }
        writer.writeString(1, this.smsHash);
        writer.writeBool(2, this.isRegistered);
    }

    @Override
    public String toString() {
        String res = "";
        res = "tuple SendAuthCodeObsolete{";
        // The string prints as *empty* when it has zero length, *** when it has content and null
        // when missing. The boolean is always masked, so the text never reveals either value.
        res += "smsHash=" + (this.smsHash != null ? (this.smsHash.isEmpty() ? "*empty*" : "***") : "null");
        res += ", isRegistered=***";
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 2;
    }
}
