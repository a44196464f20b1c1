/*
 * Decodes a page of the chat list as repeated nested ApiDialog objects in field 1. Parse builds a
 * fresh list each time and serialize writes it back under the same number.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.api.ApiDialog;
import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the chat list: its entries in field 1, one per chat.
 */
public class ResponseLoadDialogs extends Response {

    private List<ApiDialog> dialogs;

    public ResponseLoadDialogs() {

    }

    public ResponseLoadDialogs(List<ApiDialog> dialogs) {
        this.dialogs = dialogs;
    }

    public List<ApiDialog> getDialogs() {
        return this.dialogs;
    }

    public static ResponseLoadDialogs parse(byte[] data) throws IOException {
        return BserParser.parse(new ResponseLoadDialogs(), data);
    }

    @Override
    public int getTypeId() {
        return 4014;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // One blank ApiDialog is created per entry counted in field 1, and the list is given to
        // getRepeatedObj, whose result replaces it; zero entries pass an empty list.
        this.dialogs = new ArrayList<ApiDialog>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            this.dialogs.add(new ApiDialog());
        }
        this.dialogs = values.getRepeatedObj(1, this.dialogs);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.dialogs);
    }

    @Override
    public String toString() {
        String res = "ResponseLoadDialogs{";
        // Prints the whole list through each ApiDialog's own toString, so the output grows with
        // the page size.
        res += "dialogs=" + this.dialogs;
        res += "}";
        return res;
    }
}
