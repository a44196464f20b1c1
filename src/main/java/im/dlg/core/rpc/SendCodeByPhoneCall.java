/*
 * Defines a request that carries a phone number as a string under tag 1, with BusAckResponse as
 * its reply type. The field is set only by read, and write requires it to be non-null.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class SendCodeByPhoneCall extends im.dlg.core.network.parser.RpcRequest<BusAckResponse> {
    public static SendCodeByPhoneCall parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SendCodeByPhoneCall(), src);
    }

    private String phoneNumber;

    public SendCodeByPhoneCall() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.phoneNumber = values.getString(1);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // A null phoneNumber throws IOException before anything is written.
        if (this.phoneNumber == null) {
            throw new IOException();
        }
        writer.writeString(1, this.phoneNumber);
    }


    /**
     * Prints no fields, so the phone number never appears in this text.
     */
    @Override
    public String toString() {
        String res = "rpc SendCodeByPhoneCall{";
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 197;
    }

    @Override
    public String getTypeName() {
        return "SendCodeByPhoneCall";
    }
}
