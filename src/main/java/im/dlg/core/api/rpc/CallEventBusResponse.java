/*
 * Decodes the reply to a call start: a required call id in field 1 and a required event bus id in
 * field 2. The static parse builds an empty instance and fills it through BserParser. serialize
 * writes the same two fields in the same order, so encoding and decoding mirror each other.
 * RequestCreateCall names this class as its result type.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A started call: its id and the event bus its devices talk on.
 */
public class CallEventBusResponse extends Response {

    private long callId;
    private String eventBusId;

    public CallEventBusResponse() {

    }

    public CallEventBusResponse(long callId, String eventBusId) {
        this.callId = callId;
        this.eventBusId = eventBusId;
    }

    public long getCallId() {
        return this.callId;
    }

    public String getEventBusId() {
        return this.eventBusId;
    }

    public static CallEventBusResponse parse(byte[] data) throws IOException {
        return BserParser.parse(new CallEventBusResponse(), data);
    }

    @Override
    public int getTypeId() {
        // The type id 4002 identifies this response. It sits one above RequestCreateCall's 4001.
        return 4002;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Both fields are read with required getters, so a reply missing either one does not
        // decode into this object.
        this.callId = values.getLong(1);
        this.eventBusId = values.getString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.callId);
        writer.writeString(2, this.eventBusId);
    }

    @Override
    public String toString() {
        String res = "CallEventBusResponse{";
        res += "callId=" + this.callId;
        res += ", eventBusId=" + this.eventBusId;
        res += "}";
        return res;
    }
}
