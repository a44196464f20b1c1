/*
 * Asks for one page of a peer's message history and expects a ResponseLoadHistory reply. The page
 * is set by a date cursor, a direction flag and a limit. All four values are written on every
 * call, in field order, and read back the same way.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.api.OutPeer;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Asks for up to limit messages of a peer older than date (newer, when forward); date 0 asks for
 * the newest page.
 */
public class RequestLoadHistory extends RpcRequest<ResponseLoadHistory> {

    private OutPeer peer;
    private long date;
    /**
     * false means the page runs toward older messages from the date, true toward newer ones.
     */
    private boolean forward;
    private int limit;

    public RequestLoadHistory() {

    }

    public OutPeer getPeer() {
        return this.peer;
    }

    public long getDate() {
        return this.date;
    }

    public boolean isForward() {
        return this.forward;
    }

    public int getLimit() {
        return this.limit;
    }

    /**
     * Stores the values unchecked. For example, (peer, 0, false, 20) asks for the newest 20
     * messages of that peer.
     */
    public RequestLoadHistory(OutPeer peer, long date, boolean forward, int limit) {
        this.peer = peer;
        this.date = date;
        this.forward = forward;
        this.limit = limit;
    }

    public static RequestLoadHistory parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestLoadHistory(), data);
    }

    @Override
    public int getTypeId() {
        return 4011;
    }

    @Override
    public String getTypeName() {
        return "LoadHistory";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // The peer is read into a new OutPeer, and the other three values follow in the same order
        // serialize writes them.
        this.peer = values.getObj(1, new OutPeer());
        this.date = values.getLong(2);
        this.forward = values.getBool(3);
        this.limit = values.getInt(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        writer.writeLong(2, this.date);
        // The flag is written even when it is false, so the server always receives the direction.
        writer.writeBool(3, this.forward);
        writer.writeInt(4, this.limit);
    }

    @Override
    public String toString() {
        // Prints all four values, so a logged request shows its peer, cursor, direction and size.
        String res = "RequestLoadHistory{";
        res += "peer=" + this.peer;
        res += ", date=" + this.date;
        res += ", forward=" + this.forward;
        res += ", limit=" + this.limit;
        res += "}";
        return res;
    }
}
