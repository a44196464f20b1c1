/*
 * Sends the user name in field 1 and expects a ResponseStartUsernameAuth, whose transactionHash is
 * the value RequestValidatePassword then carries next to the password. The static parse fills an
 * empty instance through the instance parse.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Starts a sign-in by user name; a password follows.
 */
public class RequestStartUsernameAuth extends RpcRequest<ResponseStartUsernameAuth> {

    private String username;

    public RequestStartUsernameAuth() {

    }

    public RequestStartUsernameAuth(String username) {
        this.username = username;
    }

    public static RequestStartUsernameAuth parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestStartUsernameAuth(), data);
    }

    public String getUsername() {
        return username;
    }

    @Override
    public int getTypeId() {
        return 4103;
    }

    @Override
    public String getTypeName() {
        return "StartUsernameAuth";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.username = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, this.username);
    }

    @Override
    public String toString() {
        // Returns a fixed string, so the user name is not printed.
        return "rpc StartUsernameAuth{}";
    }
}
