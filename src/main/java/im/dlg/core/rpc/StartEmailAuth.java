/*
 * Carries an auth reply with a transaction hash string, a registration flag and an email
 * activation type in fields 1 to 3. read decodes the type from a required int through
 * EmailActivationType.parse. write checks the hash and the type for null separately and writes the
 * type back as its getValue int. The getters return the decoded values.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.EmailActivationType;

import java.io.IOException;

public class StartEmailAuth extends im.dlg.core.network.parser.Response {

    private String transactionHash;

    private boolean isRegistered;

    private EmailActivationType activationType;

    public StartEmailAuth() {

    }

    public String getTransactionHash() {
        return this.transactionHash;
    }

    public boolean isRegistered() {
        return this.isRegistered;
    }

    public EmailActivationType getActivationType() {
        return this.activationType;
    }

    public static StartEmailAuth parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new StartEmailAuth(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.transactionHash = values.getString(1);
        this.isRegistered = values.getBool(2);
        this.activationType = EmailActivationType.parse(values.getInt(3));
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // The hash is checked first, and the type is checked only after fields 1 and 2 have been
        // written, so a null type throws partway through the output.
        if (this.transactionHash == null) {
            throw new IOException();
        }
        writer.writeString(1, this.transactionHash);
        writer.writeBool(2, this.isRegistered);
        if (this.activationType == null) {
            throw new IOException();
        }
        writer.writeInt(3, this.activationType.getValue());
    }

    @Override
    public String toString() {
        String res = "";
        res = "tuple StartEmailAuth{";
        // The hash prints as *empty*, *** or null depending on whether it is empty, set or
        // missing. The flag is always masked, and the type shows only presence.
        res += "transactionHash=" + (this.transactionHash != null ? (this.transactionHash.isEmpty() ? "*empty*" : "***") : "null");
        res += ", isRegistered=***";
        res += ", activationType=" + (this.activationType != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 186;
    }
}
