/*
 * An immutable record of a call ending, usable both as a sequence Update and as a CbusUpdate. It
 * holds the call id, the attempt index and the disposal reason.
 */
package im.dlg.core.entity.updates;

import im.dlg.core.entity.CallDisposalReason;
import im.dlg.core.network.parser.CbusUpdate;
import im.dlg.core.network.parser.Update;

/**
 * A call ended; attempt index and reason may be null.
 */
public class UpdateCallDisposed extends Update implements CbusUpdate {

    private final long callId;
    /**
     * Boxed and not checked, so it can be null; unboxing it without a check throws a
     * NullPointerException.
     */
    private final Integer attemptIndex;
    private final CallDisposalReason reason;

    public UpdateCallDisposed(long callId, Integer attemptIndex, CallDisposalReason reason) {
        this.callId = callId;
        this.attemptIndex = attemptIndex;
        this.reason = reason;
    }

    public long getCallId() {
        return callId;
    }

    public Integer getAttemptIndex() {
        return attemptIndex;
    }

    public CallDisposalReason getReason() {
        return reason;
    }
}
