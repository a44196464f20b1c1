/*
 * Signal type 7 naming a device and the session now up with it. Both ids are required longs in
 * fields 1 and 2, written and read in the same order. PeerState.parse builds an empty instance for
 * type 7 and fills it through parse.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A session with a device is up.
 */
public class SessionReadySignal extends Signal {

    private long deviceId;
    private long sessionId;

    public SessionReadySignal() {

    }

    public SessionReadySignal(long deviceId, long sessionId) {
        this.deviceId = deviceId;
        this.sessionId = sessionId;
    }

    public long getDeviceId() {
        return this.deviceId;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    @Override
    public int getSignalType() {
        // Must match case 7 in PeerState.parse, or a sent container decodes as another signal.
        return 7;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // getLong treats both ids as required fields.
        this.deviceId = values.getLong(1);
        this.sessionId = values.getLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.deviceId);
        writer.writeLong(2, this.sessionId);
    }

    @Override
    public String toString() {
        String res = "SessionReadySignal{";
        res += "deviceId=" + this.deviceId;
        res += ", sessionId=" + this.sessionId;
        res += "}";
        return res;
    }
}
