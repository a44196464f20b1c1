package im.dlg.core.entity.updates;

import im.dlg.core.network.parser.CbusUpdate;
import im.dlg.core.network.parser.Update;

/**
 * A call was answered on some device; the attempt index may be null.
 */
public class UpdateCallHandled extends Update implements CbusUpdate {

    private final long callId;
    private final Integer attemptIndex;

    public UpdateCallHandled(long callId, Integer attemptIndex) {
        this.callId = callId;
        this.attemptIndex = attemptIndex;
    }

    public long getCallId() {
        return callId;
    }

    public Integer getAttemptIndex() {
        return attemptIndex;
    }
}
