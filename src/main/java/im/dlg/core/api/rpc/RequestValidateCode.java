/*
 * Sends a transaction hash (1) and the code to check (2), both strings, and expects a
 * ResponseAuth. The hash names the transaction the code belongs to, the same kind of field
 * RequestSignUp carries. Both fields are always written and read with the non-optional getters.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Checks the code sent for the transaction.
 */
public class RequestValidateCode extends RpcRequest<ResponseAuth> {

    private String transactionHash;
    private String code;

    public RequestValidateCode() {

    }

    public RequestValidateCode(String transactionHash, String code) {
        this.transactionHash = transactionHash;
        this.code = code;
    }

    public static RequestValidateCode parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestValidateCode(), data);
    }

    public String getTransactionHash() {
        return transactionHash;
    }

    public String getCode() {
        return code;
    }

    @Override
    public int getTypeId() {
        return 4105;
    }

    @Override
    public String getTypeName() {
        return "ValidateCode";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.transactionHash = values.getString(1);
        this.code = values.getString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, this.transactionHash);
        writer.writeString(2, this.code);
    }

    @Override
    public String toString() {
        // Returns a fixed string, so neither the code nor the hash is printed.
        return "rpc ValidateCode{}";
    }
}
