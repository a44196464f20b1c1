/*
 * Builds the request that rejects a call, whose reply is a bare BusAckResponse: field 1 carries
 * the call id as a long and optional field 2 the reason's int value. The static parse fills a
 * blank instance through the instance parse, which reads the same field numbers serialize writes,
 * so renumbering one side means renumbering the other.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.api.RejectReason;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.rpc.BusAckResponse;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Rejects an incoming call.
 */
public class RequestRejectCall extends RpcRequest<BusAckResponse> {

    private long callId;
    /**
     * Nullable; a null reason is left out of the wire form entirely.
     */
    private RejectReason reason;

    public RequestRejectCall() {

    }

    public RequestRejectCall(long callId, RejectReason reason) {
        this.callId = callId;
        this.reason = reason;
    }

    public long getCallId() {
        return this.callId;
    }

    /**
     * Why the call was rejected; null when the callee just declined it.
     */
    public RejectReason getReason() {
        return this.reason;
    }

    public static RequestRejectCall parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestRejectCall(), data);
    }

    @Override
    public int getTypeId() {
        return 4003;
    }

    @Override
    public String getTypeName() {
        return "RejectCall";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.callId = values.getLong(1);
        // optInt yields null when field 2 is absent, and only a present value is mapped through
        // RejectReason.fromValue, so a missing field reads back as a null reason.
        Integer reason = values.optInt(2);
        this.reason = reason != null ? RejectReason.fromValue(reason) : null;
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.callId);
        // Skipping field 2 for a null reason keeps the round trip exact: parsing the written bytes
        // gives null again.
        if (this.reason != null) {
            writer.writeInt(2, this.reason.getValue());
        }
    }

    @Override
    public String toString() {
        String res = "RequestRejectCall{";
        res += "callId=" + this.callId;
        res += ", reason=" + this.reason;
        res += "}";
        return res;
    }
}
