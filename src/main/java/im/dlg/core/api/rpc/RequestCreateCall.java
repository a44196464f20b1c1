/*
 * RPC request 4001 that starts a call: the target peer, a timeout and a video flag go in fields 1
 * to 3. The reply decodes as CallEventBusResponse, whose event bus id names the bus that devices
 * then use to exchange PeerState containers. parse and serialize handle the three fields in the
 * same order, and all three are required.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.api.OutPeer;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Starts a call to a peer; the server answers with the call id and its event bus.
 */
public class RequestCreateCall extends RpcRequest<CallEventBusResponse> {

    private OutPeer peer;
    /**
     * Sent as a long in field 2. No unit is set here, and the value passes through unchanged.
     */
    private long timeout;
    private boolean video;

    public RequestCreateCall() {

    }

    public RequestCreateCall(OutPeer peer, long timeout, boolean video) {
        this.peer = peer;
        this.timeout = timeout;
        this.video = video;
    }

    public OutPeer getPeer() {
        return this.peer;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public boolean isVideo() {
        return this.video;
    }

    public static RequestCreateCall parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestCreateCall(), data);
    }

    @Override
    public int getTypeId() {
        return 4001;
    }

    @Override
    public String getTypeName() {
        return "CreateCall";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new OutPeer());
        this.timeout = values.getLong(2);
        // getBool treats field 3 as required, like the peer and the timeout.
        this.video = values.getBool(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        writer.writeLong(2, this.timeout);
        writer.writeBool(3, this.video);
    }

    @Override
    public String toString() {
        String res = "RequestCreateCall{";
        res += "peer=" + this.peer;
        res += ", timeout=" + this.timeout;
        res += ", video=" + this.video;
        res += "}";
        return res;
    }
}
