/*
 * Carries three strings, a URI, a regular expression and an action hash, as Bser string fields 1,
 * 2 and 3. parse reads them in that order, and serialize writes them back only when all three are
 * non-null.
 */
package im.dlg.core.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

public class InitWebaction extends Response {

    private String uri;
    private String regexp;
    private String actionHash;

    public InitWebaction() {

    }

    public static InitWebaction parse(byte[] data) throws IOException {
        return BserParser.parse(new InitWebaction(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.uri = values.getString(1);
        this.regexp = values.getString(2);
        this.actionHash = values.getString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Each field is checked just before it is written, so a null regexp throws IOException
        // after uri has already gone to the writer.
        if (this.uri == null) {
            throw new IOException();
        }
        writer.writeString(1, this.uri);
        if (this.regexp == null) {
            throw new IOException();
        }
        writer.writeString(2, this.regexp);
        if (this.actionHash == null) {
            throw new IOException();
        }
        writer.writeString(3, this.actionHash);
    }

    @Override
    public String toString() {
        String res = "tuple InitWebaction{";
        // Strings are masked in logs: null prints as null, an empty string as *empty* and anything
        // else as ***. For example, uri "" gives uri=*empty*.
        res += "uri=" + (this.uri != null ? (this.uri.isEmpty() ? "*empty*" : "***") : "null");
        res += ", regexp=" + (this.regexp != null ? (this.regexp.isEmpty() ? "*empty*" : "***") : "null");
        res += ", actionHash=" + (this.actionHash != null ? (this.actionHash.isEmpty() ? "*empty*" : "***") : "null");
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return 117;
    }
}
