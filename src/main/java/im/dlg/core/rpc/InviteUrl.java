/*
 * Holds one URL string as Bser field 1, exposed through getUrl. parse reads it, serialize requires
 * it to be non-null, and toString masks it.
 */
package im.dlg.core.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

public class InviteUrl extends Response {

    private String url;

    public InviteUrl() {

    }

    public static InviteUrl parse(byte[] data) throws IOException {
        return BserParser.parse(new InviteUrl(), data);
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.url = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null url makes serialize throw IOException before anything is written.
        if (this.url == null) {
            throw new IOException();
        }
        writer.writeString(1, this.url);
    }

    @Override
    public String toString() {
        String res = "response InviteUrl{";
        // Prints *empty* for an empty string, *** for any other value and null when the url is
        // absent.
        res += "url=" + (this.url != null ? (this.url.isEmpty() ? "*empty*" : "***") : "null");
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return 178;
    }
}
