/*
 * Sign-up request with three fields, all always written: the transaction hash (1), the chosen name
 * (2) and an int for sex (3). It expects a ResponseAuth, and its transactionHash is the same kind
 * of field RequestValidateCode and RequestValidatePassword carry.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Makes the account of a transaction whose code was checked.
 */
public class RequestSignUp extends RpcRequest<ResponseAuth> {

    private String transactionHash;
    private String name;
    /**
     * A plain int with no range check in this class; whatever value is set is written as is.
     */
    private int sex;

    public RequestSignUp() {

    }

    public RequestSignUp(String transactionHash, String name, int sex) {
        this.transactionHash = transactionHash;
        this.name = name;
        this.sex = sex;
    }

    public static RequestSignUp parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestSignUp(), data);
    }

    public String getTransactionHash() {
        return transactionHash;
    }

    public String getName() {
        return name;
    }

    public int getSex() {
        return sex;
    }

    @Override
    public int getTypeId() {
        return 4106;
    }

    @Override
    public String getTypeName() {
        return "SignUp";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.transactionHash = values.getString(1);
        this.name = values.getString(2);
        this.sex = values.getInt(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, this.transactionHash);
        writer.writeString(2, this.name);
        writer.writeInt(3, this.sex);
    }

    /**
     * Returns a fixed string, so neither the name nor the hash appears in the string form.
     */
    @Override
    public String toString() {
        return "rpc SignUp{}";
    }
}
