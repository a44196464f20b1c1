/*
 * Asks for one page of call history, up to limit entries from an opaque offset, and expects a
 * LoadCalls reply. The offset is optional on the wire and the limit is always sent.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.rpc.LoadCalls;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Loads one page of the call history from offset (null for the first page).
 */
public class RequestLoadCallHistory extends RpcRequest<LoadCalls> {

    /**
     * Opaque paging position. This class never looks inside it.
     */
    private byte[] offset;
    private int limit;

    public RequestLoadCallHistory() {

    }

    public RequestLoadCallHistory(byte[] offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public byte[] getOffset() {
        return this.offset;
    }

    public int getLimit() {
        return this.limit;
    }

    public static RequestLoadCallHistory parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestLoadCallHistory(), data);
    }

    @Override
    public int getTypeId() {
        return 2607;
    }

    @Override
    public String getTypeName() {
        return "LoadCallHistory";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // serialize leaves field 1 out when the offset is null, so parse uses optBytes for it.
        this.offset = values.optBytes(1);
        this.limit = values.getInt(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.offset != null) {
            writer.writeBytes(1, this.offset);
        }
        // The limit is written even when it is 0.
        writer.writeInt(2, this.limit);
    }

    @Override
    public String toString() {
        String res = "RequestLoadCallHistory{";
        // Joining a byte array into a string prints the array's identity, not its contents.
        res += "offset=" + this.offset;
        res += ", limit=" + this.limit;
        res += "}";
        return res;
    }
}
