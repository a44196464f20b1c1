/*
 * Sends a batch of contact records and expects an ImportContacts reply. The records travel as
 * repeated objects in field 1, and parse pre-fills blank Records for getRepeatedObj to read into.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.api.ApiUser.Record;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the phones and e-mails of the phone book (1); the server adds the users they belong to as contacts and answers with them.
 */
public class RequestImportContacts extends RpcRequest<im.dlg.core.rpc.ImportContacts> {

    private List<Record> records;

    public RequestImportContacts() {
    }

    public RequestImportContacts(List<Record> records) {
        this.records = records;
    }

    public static RequestImportContacts parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestImportContacts(), data);
    }

    public List<Record> getRecords() {
        return records;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Adds one empty Record per entry of field 1, so three entries give three blank Records,
        // and then hands the list to getRepeatedObj, whose result replaces it. With no entries the
        // list stays empty rather than null.
        records = new ArrayList<>();
        // The count is fetched again on each pass through the loop.
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            records.add(new Record());
        }
        records = values.getRepeatedObj(1, records);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The list is written with no null check, so a request built by the no-argument
        // constructor has to be parsed before it can be sent.
        writer.writeRepeatedObj(1, records);
    }

    @Override
    public int getTypeId() {
        return 4404;
    }

    @Override
    public String getTypeName() {
        return "ImportContacts";
    }
}
