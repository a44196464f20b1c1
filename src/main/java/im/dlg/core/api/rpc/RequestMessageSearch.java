/*
 * Sends a text query for searching messages and expects a MessageSearchResponse reply. The query
 * is the single string in field 1.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;

/**
 * Searches the text of the messages of the signed-in user's chats (1).
 */
public class RequestMessageSearch extends RpcRequest<im.dlg.core.rpc.MessageSearchResponse> {

    private String query;

    public RequestMessageSearch() {
    }

    public RequestMessageSearch(String query) {
        this.query = query;
    }

    public static RequestMessageSearch parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestMessageSearch(), data);
    }

    public String getQuery() {
        return query;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Read with getString, so field 1 is treated as present in every request.
        query = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The query is written exactly as given, with no trimming or length check.
        writer.writeString(1, query);
    }

    @Override
    public int getTypeId() {
        return 4407;
    }

    @Override
    public String getTypeName() {
        return "MessageSearch";
    }
}
