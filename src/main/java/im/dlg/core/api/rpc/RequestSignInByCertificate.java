/*
 * Sign-in request with no fields: parse reads nothing and serialize writes nothing, so its body is
 * empty and only getTypeId and getTypeName set it apart from other requests. Its reply is decoded
 * as a ResponseAuth, the same type the token, code, password and sign-up requests declared beside
 * it expect.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Signs in as the owner of the client certificate the connection was made with.
 */
public class RequestSignInByCertificate extends RpcRequest<ResponseAuth> {

    public RequestSignInByCertificate() {

    }

    public static RequestSignInByCertificate parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestSignInByCertificate(), data);
    }

    @Override
    public int getTypeId() {
        return 4109;
    }

    @Override
    public String getTypeName() {
        return "SignInByCertificate";
    }

    @Override
    public void parse(BserValues values) throws IOException {
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
    }

    @Override
    public String toString() {
        return "rpc SignInByCertificate{}";
    }
}
