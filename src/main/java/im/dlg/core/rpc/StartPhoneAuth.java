/*
 * Like StartEmailAuth, but the phone activation type is optional. read treats a missing or zero
 * field 3 as no type and leaves activationType null, and write omits field 3 when it is null. The
 * transaction hash stays required, and write throws on a null hash before anything is written.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.PhoneActivationType;

import java.io.IOException;

public class StartPhoneAuth extends im.dlg.core.network.parser.Response {

    private String transactionHash;

    private boolean isRegistered;

    private PhoneActivationType activationType;

    public StartPhoneAuth() {

    }

    public String getTransactionHash() {
        return this.transactionHash;
    }

    public boolean isRegistered() {
        return this.isRegistered;
    }

    public PhoneActivationType getActivationType() {
        return this.activationType;
    }

    public static StartPhoneAuth parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new StartPhoneAuth(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.transactionHash = values.getString(1);
        this.isRegistered = values.getBool(2);
        // Because optInt defaults to 0, a stored 0 and an absent field give the same result, and
        // only a nonzero int reaches PhoneActivationType.parse. For example, an absent field 3
        // gives 0, so getActivationType returns null, while a nonzero value v gives parse(v).
        int _value_x_activationType = values.optInt(3, 0);
        if (_value_x_activationType != 0) {
            this.activationType = PhoneActivationType.parse(_value_x_activationType);
        }
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        if (this.transactionHash == null) {
            throw new IOException();
        }
        writer.writeString(1, this.transactionHash);
        writer.writeBool(2, this.isRegistered);
        // The null guard keeps write in step with read: a null type produces no field 3, and
        // reading that output back gives null again.
        if (this.activationType != null) {
            writer.writeInt(3, this.activationType.getValue());
        }
    }

    @Override
    public String toString() {
        String res = "";
        res = "tuple StartPhoneAuth{";
        res += "transactionHash=" + (this.transactionHash != null ? (this.transactionHash.isEmpty() ? "*empty*" : "***") : "null");
        res += ", isRegistered=***";
        res += ", activationType=" + (this.activationType != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 193;
    }
}
