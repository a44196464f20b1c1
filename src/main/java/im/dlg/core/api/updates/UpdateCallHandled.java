/*
 * Carries the id of a call taken on some device: parse reads it from BSER field 1 as a long,
 * serialize writes it back to the same field, and toString prints it.
 */
package im.dlg.core.api.updates;

import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A call was taken on some device.
 */
public class UpdateCallHandled extends Update {

    private long callId;

    public UpdateCallHandled() {

    }

    public long getCallId() {
        return this.callId;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // getLong is a required read, not an optional one, so field 1 must be present.
        this.callId = values.getLong(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.callId);
    }

    @Override
    public String toString() {
        String res = "UpdateCallHandled{";
        res += "callId=" + this.callId;
        res += "}";
        return res;
    }
}
