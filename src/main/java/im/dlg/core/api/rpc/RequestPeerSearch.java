/*
 * Sends a text query for searching peers and expects a PeerSearch reply. The query is the single
 * string in field 1.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;

/**
 * Searches users, groups and channels by name, nick or short name (1).
 */
public class RequestPeerSearch extends RpcRequest<im.dlg.core.rpc.PeerSearch> {

    private String query;

    public RequestPeerSearch() {
    }

    public RequestPeerSearch(String query) {
        this.query = query;
    }

    public static RequestPeerSearch parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestPeerSearch(), data);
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
        // The query is written exactly as given, so an empty string is still sent.
        writer.writeString(1, query);
    }

    @Override
    public int getTypeId() {
        return 4406;
    }

    @Override
    public String getTypeName() {
        return "PeerSearch";
    }
}
