/*
 * Sends the token as the only string, in field 1, and expects a ResponseAuth back. The static
 * parse builds an empty instance and fills it through the instance parse, which reads the field
 * serialize writes.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Signs in with a token the server issued.
 */
public class RequestSignInByToken extends RpcRequest<ResponseAuth> {

    private String token;

    public RequestSignInByToken() {

    }

    public RequestSignInByToken(String token) {
        this.token = token;
    }

    public static RequestSignInByToken parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestSignInByToken(), data);
    }

    public String getToken() {
        return token;
    }

    @Override
    public int getTypeId() {
        return 4108;
    }

    @Override
    public String getTypeName() {
        return "SignInByToken";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.token = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, this.token);
    }

    /**
     * Returns a fixed string with no field values, so the token never shows up in this request's
     * string form.
     */
    @Override
    public String toString() {
        return "rpc SignInByToken{}";
    }
}
