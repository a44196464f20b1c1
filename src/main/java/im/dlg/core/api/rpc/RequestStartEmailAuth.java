/*
 * Sends one e-mail string in field 1; the reply type is StartEmailAuth from the core rpc package
 * rather than a Response declared beside it. The static parse and the instance parse and serialize
 * share field 1, so they must change together.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.rpc.StartEmailAuth;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Starts a sign-in by e-mail: the server sends a code to the address.
 */
public class RequestStartEmailAuth extends RpcRequest<StartEmailAuth> {

    private String email;

    public RequestStartEmailAuth() {

    }

    public RequestStartEmailAuth(String email) {
        this.email = email;
    }

    public static RequestStartEmailAuth parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestStartEmailAuth(), data);
    }

    public String getEmail() {
        return email;
    }

    @Override
    public int getTypeId() {
        return 4102;
    }

    @Override
    public String getTypeName() {
        return "StartEmailAuth";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.email = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, this.email);
    }

    @Override
    public String toString() {
        // Returns a fixed string, so the address is not printed.
        return "rpc StartEmailAuth{}";
    }
}
