/*
 * Signal type 3 on the call event bus, carrying the id of the device that left. PeerState.parse
 * creates an empty instance for type 3 and fills it through parse, and buildContainer wraps
 * serialize's output with the type number.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A device left the call.
 */
public class RemoveDeviceSignal extends Signal {

    private long deviceId;

    public RemoveDeviceSignal() {

    }

    public RemoveDeviceSignal(long deviceId) {
        this.deviceId = deviceId;
    }

    public long getDeviceId() {
        return this.deviceId;
    }

    @Override
    public int getSignalType() {
        // Must stay 3 to match the switch in PeerState.parse that turns type 3 back into this
        // class.
        return 3;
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
        String res = "RemoveDeviceSignal{";
        res += "deviceId=" + this.deviceId;
        res += "}";
        return res;
    }
}
