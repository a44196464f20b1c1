/*
 * Signal type 8, carrying a device id and a session id in fields 1 and 2, the same layout as type
 * 7. Only the type number in the container tells the two apart. The class has no getters, so its
 * ids show only through toString and serialize.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Reports the session held with a device.
 */
public class SessionReportSignal extends Signal {

    private long deviceId;
    private long sessionId;

    public SessionReportSignal() {

    }

    public SessionReportSignal(long deviceId, long sessionId) {
        this.deviceId = deviceId;
        this.sessionId = sessionId;
    }

    @Override
    public int getSignalType() {
        // Must match case 8 in PeerState.parse, the only thing telling this apart from
        // SessionReadySignal.
        return 8;
    }

    @Override
    public void parse(BserValues values) throws IOException {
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
        String res = "SessionReportSignal{";
        res += "deviceId=" + this.deviceId;
        res += ", sessionId=" + this.sessionId;
        res += "}";
        return res;
    }
}
