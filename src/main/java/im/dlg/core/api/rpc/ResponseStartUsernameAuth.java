/*
 * Decodes the reply to RequestStartUsernameAuth: a transaction hash (1) and a registered flag (2),
 * both always written and both read as required fields. The hash is the value
 * RequestValidatePassword sends back with the password.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Reply to a sign-in started by user name: the transaction the password goes with.
 */
public class ResponseStartUsernameAuth extends Response {

    private String transactionHash;
    private boolean isRegistered;

    public ResponseStartUsernameAuth() {

    }

    public ResponseStartUsernameAuth(String transactionHash, boolean isRegistered) {
        this.transactionHash = transactionHash;
        this.isRegistered = isRegistered;
    }

    public static ResponseStartUsernameAuth parse(byte[] data) throws IOException {
        return BserParser.parse(new ResponseStartUsernameAuth(), data);
    }

    public String getTransactionHash() {
        return transactionHash;
    }

    public boolean isRegistered() {
        return isRegistered;
    }

    @Override
    public int getTypeId() {
        return 4104;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.transactionHash = values.getString(1);
        this.isRegistered = values.getBool(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, this.transactionHash);
        writer.writeBool(2, this.isRegistered);
    }

    @Override
    public String toString() {
        // Returns a fixed string, so the hash and flag are not printed.
        return "response StartUsernameAuth{}";
    }
}
