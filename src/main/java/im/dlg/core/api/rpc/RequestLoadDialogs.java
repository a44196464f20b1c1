/*
 * Asks for one page of dialogs by a date cursor and a limit and expects a ResponseLoadDialogs
 * reply. Both values go out on every call, and a default instance sends date 0 and limit 0.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Asks for up to limit chat list entries whose last message is older than date; date 0 asks for
 * the newest page.
 */
public class RequestLoadDialogs extends RpcRequest<ResponseLoadDialogs> {

    /**
     * A long, matching getLong and writeLong on field 1.
     */
    private long date;
    private int limit;

    public RequestLoadDialogs() {

    }

    public long getDate() {
        return this.date;
    }

    public int getLimit() {
        return this.limit;
    }

    /**
     * Neither value is checked, so a zero or negative limit is passed on unchanged.
     */
    public RequestLoadDialogs(long date, int limit) {
        this.date = date;
        this.limit = limit;
    }

    public static RequestLoadDialogs parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestLoadDialogs(), data);
    }

    @Override
    public int getTypeId() {
        return 4013;
    }

    @Override
    public String getTypeName() {
        return "LoadDialogs";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Read order matches write order, so the date is field 1 and the limit is field 2.
        this.date = values.getLong(1);
        this.limit = values.getInt(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.date);
        writer.writeInt(2, this.limit);
    }

    @Override
    public String toString() {
        // Prints both paging values, which is enough to tell one page request from the next.
        String res = "RequestLoadDialogs{";
        res += "date=" + this.date;
        res += ", limit=" + this.limit;
        res += "}";
        return res;
    }
}
