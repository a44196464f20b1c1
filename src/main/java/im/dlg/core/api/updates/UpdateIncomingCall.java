/*
 * Carries an incoming call: its id, an event bus id, the calling peer, an optional OutPeer and an
 * optional video flag, in BSER fields 1 to 5. parse reads fields 1 to 3 with required getters and
 * fields 4 and 5 with optional ones. serialize writes fields 4 and 5 only when they are set.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.api.OutPeer;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A call comes in.
 */
public class UpdateIncomingCall extends Update {

    private long callId;
    private String eventBusId;
    private ApiPeer peer;
    private OutPeer outPeer;
    private Boolean video;

    public UpdateIncomingCall() {

    }

    public long getCallId() {
        return this.callId;
    }

    public String getEventBusId() {
        return this.eventBusId;
    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public OutPeer getOutPeer() {
        return this.outPeer;
    }

    /**
     * Boxed Boolean, so null means field 5 was absent. Callers must check for null before
     * unboxing, or a NullPointerException follows.
     */
    public Boolean isVideo() {
        return this.video;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.callId = values.getLong(1);
        this.eventBusId = values.getString(2);
        this.peer = values.getObj(3, new ApiPeer());
        this.outPeer = values.optObj(4, new OutPeer());
        // Field 5 is read as a number, and any non-zero value means true: 1 gives true, 0 gives
        // false, and absent gives null. serialize writes it back with writeBool.
        Long _video = values.optLong(5);
        this.video = _video != null ? _video != 0 : null;
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.callId);
        writer.writeString(2, this.eventBusId);
        writer.writeObject(3, this.peer);
        if (this.outPeer != null) {
            writer.writeObject(4, this.outPeer);
        }
        if (this.video != null) {
            writer.writeBool(5, this.video);
        }
    }

    @Override
    public String toString() {
        String res = "UpdateIncomingCall{";
        res += "callId=" + this.callId;
        res += ", eventBusId=" + this.eventBusId;
        res += ", peer=" + this.peer;
        res += ", outPeer=" + this.outPeer;
        res += ", video=" + this.video;
        res += "}";
        return res;
    }
}
