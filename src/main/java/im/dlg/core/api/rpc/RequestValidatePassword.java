/*
 * Sends a transaction hash (1) and a password (2) as strings and expects a ResponseAuth. The hash
 * is the kind ResponseStartUsernameAuth returns, so this request follows RequestStartUsernameAuth
 * on the user name path. Both fields are always written and read with the non-optional getters.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Checks the password of a transaction started by user name.
 */
public class RequestValidatePassword extends RpcRequest<ResponseAuth> {

    private String transactionHash;
    private String password;

    public RequestValidatePassword() {

    }

    public RequestValidatePassword(String transactionHash, String password) {
        this.transactionHash = transactionHash;
        this.password = password;
    }

    public static RequestValidatePassword parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestValidatePassword(), data);
    }

    public String getTransactionHash() {
        return transactionHash;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public int getTypeId() {
        return 4107;
    }

    @Override
    public String getTypeName() {
        return "ValidatePassword";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.transactionHash = values.getString(1);
        this.password = values.getString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, this.transactionHash);
        writer.writeString(2, this.password);
    }

    @Override
    public String toString() {
        // Returns a fixed string, so the password is not printed.
        return "rpc ValidatePassword{}";
    }
}
