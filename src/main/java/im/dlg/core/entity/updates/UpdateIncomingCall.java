package im.dlg.core.entity.updates;

import im.dlg.core.entity.OutPeer;
import im.dlg.core.entity.Peer;
import im.dlg.core.network.parser.CbusUpdate;
import im.dlg.core.network.parser.Update;

/**
 * A call is coming in: call, its event bus, caller peer, display name, attempt, the out peer to
 * answer with (may be null) and whether it is a video call.
 */
public class UpdateIncomingCall extends Update implements CbusUpdate {

    private final long callId;
    private final String eventBusId;
    private final Peer peer;
    private final String displayName;
    private final Integer attemptIndex;
    private final OutPeer outPeer;
    private final Boolean isVideo;

    public UpdateIncomingCall(long callId, String eventBusId, Peer peer, String displayName, Integer attemptIndex, OutPeer outPeer, Boolean isVideo) {
        this.callId = callId;
        this.eventBusId = eventBusId;
        this.peer = peer;
        this.displayName = displayName;
        this.attemptIndex = attemptIndex;
        this.outPeer = outPeer;
        this.isVideo = isVideo;
    }

    public long getCallId() {
        return callId;
    }

    public String getEventBusId() {
        return eventBusId;
    }

    public Peer getPeer() {
        return peer;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Integer getAttemptIndex() {
        return attemptIndex;
    }

    public OutPeer getOutPeer() {
        return outPeer;
    }

    public Boolean isVideo() {
        return isVideo;
    }
}
