/*
 * Carries one call-history entry between BSER fields and Java fields. The id, both peers and the
 * date are required, while the duration, the three flags and the display name are optional and
 * held in wrapper types so that null can mark an absent field. serialize writes each optional
 * field only when it is non-null, so an absent field stays absent after a round trip. The three
 * flags are read as numbers and written as booleans.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * One call of the call history.
 */
public class ApiCall extends BserObject {

    private long id;
    private OutPeer initiator;
    private OutPeer recipient;
    private long date;
    /**
     * Wrapper types rather than primitives, so that null marks a field that was not present,
     * distinct from 0 or false.
     */
    private Long duration;
    private Boolean answered;
    private Boolean finished;
    private String displayName;
    private Boolean rejected;

    public ApiCall() {

    }

    public ApiCall(long id, OutPeer initiator, OutPeer recipient, long date, Long duration, Boolean answered,
                   Boolean finished, String displayName, Boolean rejected) {
        this.id = id;
        this.initiator = initiator;
        this.recipient = recipient;
        this.date = date;
        this.duration = duration;
        this.answered = answered;
        this.finished = finished;
        this.displayName = displayName;
        this.rejected = rejected;
    }

    public long getId() {
        return this.id;
    }

    public OutPeer getInitiator() {
        return this.initiator;
    }

    public OutPeer getRecipient() {
        return this.recipient;
    }

    public long getDate() {
        return this.date;
    }

    public Long getDuration() {
        return this.duration;
    }

    public Boolean getAnswered() {
        return this.answered;
    }

    public Boolean getFinished() {
        return this.finished;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public Boolean getRejected() {
        return this.rejected;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.id = values.getLong(1);
        // Both peers are required nested objects, each parsed into a fresh OutPeer.
        this.initiator = values.getObj(2, new OutPeer());
        this.recipient = values.getObj(3, new OutPeer());
        this.date = values.getLong(4);
        this.duration = values.optLong(5);
        // Flags are read as longs: any non-zero number becomes true, 0 becomes false, and a
        // missing field stays null. For example, 1 in field 6 gives answered true.
        Long _answered = values.optLong(6);
        this.answered = _answered != null ? _answered != 0 : null;
        Long _finished = values.optLong(7);
        this.finished = _finished != null ? _finished != 0 : null;
        this.displayName = values.optString(8);
        Long _rejected = values.optLong(9);
        this.rejected = _rejected != null ? _rejected != 0 : null;
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.id);
        writer.writeObject(2, this.initiator);
        writer.writeObject(3, this.recipient);
        writer.writeLong(4, this.date);
        if (this.duration != null) {
            writer.writeLong(5, this.duration);
        }
        // A null flag writes nothing rather than false, keeping an unknown answer distinct from a
        // recorded no.
        if (this.answered != null) {
            writer.writeBool(6, this.answered);
        }
        if (this.finished != null) {
            writer.writeBool(7, this.finished);
        }
        if (this.displayName != null) {
            writer.writeString(8, this.displayName);
        }
        if (this.rejected != null) {
            writer.writeBool(9, this.rejected);
        }
    }

    @Override
    public String toString() {
        String res = "ApiCall{";
        res += "id=" + this.id;
        res += ", initiator=" + this.initiator;
        res += ", recipient=" + this.recipient;
        res += ", date=" + this.date;
        res += ", duration=" + this.duration;
        res += ", answered=" + this.answered;
        res += ", finished=" + this.finished;
        res += ", displayName=" + this.displayName;
        res += ", rejected=" + this.rejected;
        res += "}";
        return res;
    }
}
