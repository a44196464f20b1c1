/*
 * Sends the phone number as a single long in field 1 and expects a StartPhoneAuth reply. As a long
 * it holds digits only, so formatting such as a plus sign or spaces must be stripped before it is
 * passed in, and a leading zero cannot survive.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.rpc.StartPhoneAuth;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Starts a sign-in by phone: the server sends a code to the number.
 */
public class RequestStartPhoneAuth extends RpcRequest<StartPhoneAuth> {

    private long phoneNumber;

    public RequestStartPhoneAuth() {

    }

    public RequestStartPhoneAuth(long phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public static RequestStartPhoneAuth parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestStartPhoneAuth(), data);
    }

    public long getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int getTypeId() {
        return 4101;
    }

    @Override
    public String getTypeName() {
        return "StartPhoneAuth";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.phoneNumber = values.getLong(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.phoneNumber);
    }

    @Override
    public String toString() {
        // Returns a fixed string, so the number is not printed.
        return "rpc StartPhoneAuth{}";
    }
}
