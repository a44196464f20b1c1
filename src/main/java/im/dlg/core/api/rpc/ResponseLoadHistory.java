/*
 * Decodes a page of a chat's history as repeated nested MessageUpdate objects in field 1. Parse
 * builds a fresh list each time, serialize writes it back under the same number and toString
 * prints every entry.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.api.updates.MessageUpdate;
import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a chat's history: its messages in field 1, one entry per message.
 */
public class ResponseLoadHistory extends Response {

    private List<MessageUpdate> history;

    public ResponseLoadHistory() {

    }

    public ResponseLoadHistory(List<MessageUpdate> history) {
        this.history = history;
    }

    public List<MessageUpdate> getHistory() {
        return this.history;
    }

    public static ResponseLoadHistory parse(byte[] data) throws IOException {
        return BserParser.parse(new ResponseLoadHistory(), data);
    }

    @Override
    public int getTypeId() {
        return 4012;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // One blank MessageUpdate is created per entry counted in field 1, and the list is handed
        // to getRepeatedObj, whose result replaces it; zero entries pass an empty list.
        this.history = new ArrayList<MessageUpdate>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            this.history.add(new MessageUpdate());
        }
        this.history = values.getRepeatedObj(1, this.history);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.history);
    }

    @Override
    public String toString() {
        String res = "ResponseLoadHistory{";
        // Prints each MessageUpdate through its own toString, so the output grows with the page
        // length.
        res += "history=" + this.history;
        res += "}";
        return res;
    }
}
