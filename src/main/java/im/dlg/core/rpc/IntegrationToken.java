/*
 * Holds a token and a secret as Bser string fields 1 and 2. parse reads both, serialize throws
 * IOException if either is null, and toString prints neither field.
 */
package im.dlg.core.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

public class IntegrationToken extends Response {

    private String token;
    private String secret;

    public IntegrationToken() {

    }

    public static IntegrationToken parse(byte[] data) throws IOException {
        return BserParser.parse(new IntegrationToken(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.token = values.getString(1);
        this.secret = values.getString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.token == null) {
            throw new IOException();
        }
        writer.writeString(1, this.token);
        if (this.secret == null) {
            throw new IOException();
        }
        writer.writeString(2, this.secret);
    }

    @Override
    public String toString() {
        // Unlike the other responses here, no field is shown, not even masked, so the output is
        // always response IntegrationToken{}.
        String res = "response IntegrationToken{";
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return 183;
    }
}
