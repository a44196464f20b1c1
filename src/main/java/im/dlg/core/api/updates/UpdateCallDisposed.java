/*
 * Carries a call-ended event between BSER bytes and a Java object: parse reads the call id from
 * field 1 and an optional reason code from field 2, serialize writes them back, and the getters
 * and toString expose them.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.CallDisposalReason;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A call ended, with the reason when one is given.
 */
public class UpdateCallDisposed extends Update {

    private long callId;
    private CallDisposalReason reason;

    public UpdateCallDisposed() {

    }

    public long getCallId() {
        return this.callId;
    }

    public CallDisposalReason getReason() {
        return this.reason;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.callId = values.getLong(1);
        // Field 2 may be absent. optInt then gives null and reason stays null, and serialize
        // leaves field 2 out, so the absence survives a round trip.
        Integer _reason = values.optInt(2);
        this.reason = _reason != null ? CallDisposalReason.fromValue(_reason) : null;
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.callId);
        if (this.reason != null) {
            writer.writeInt(2, this.reason.getValue());
        }
    }

    @Override
    public String toString() {
        String res = "UpdateCallDisposed{";
        res += "callId=" + this.callId;
        res += ", reason=" + this.reason;
        res += "}";
        return res;
    }
}
