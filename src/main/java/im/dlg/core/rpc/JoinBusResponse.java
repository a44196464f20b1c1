/*
 * Holds one device id as a Bser long in field 1, either parsed from bytes or set through the
 * constructor. serialize writes it without any check, because a primitive long cannot be null.
 */
package im.dlg.core.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

public class JoinBusResponse extends Response {

    private long deviceId;

    public JoinBusResponse() {

    }

    /**
     * Sets the id without parsing. The no-argument constructor leaves it at 0, which toString
     * prints as 0.
     */
    public JoinBusResponse(long deviceId) {
        this.deviceId = deviceId;
    }

    public static JoinBusResponse parse(byte[] data) throws IOException {
        return BserParser.parse(new JoinBusResponse(), data);
    }

    public long getDeviceId() {
        return this.deviceId;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.deviceId = values.getLong(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.deviceId);
    }

    @Override
    public String toString() {
        // The label printed is JoinEventBus, not the class name. The id shows as 0 when it is zero
        // and as *** otherwise.
        String res = "tuple JoinEventBus{";
        res += "deviceId=" + (this.deviceId != 0 ? "***" : "0");
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return 2669;
    }
}
