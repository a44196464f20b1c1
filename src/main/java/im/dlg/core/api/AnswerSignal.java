/*
 * Holds an answer signal's id and SDP text and converts them to and from BSER fields 1 and 2.
 * parse and serialize use the same field numbers, so a serialized signal parses back to the same
 * values. Both fields are read as required and written without a null check.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The answer to an offer.
 */
public class AnswerSignal extends Signal {

    private long id;
    private String sdp;

    public AnswerSignal() {

    }

    public AnswerSignal(long id, String sdp) {
        this.id = id;
        this.sdp = sdp;
    }

    public long getId() {
        return this.id;
    }

    public String getSdp() {
        return this.sdp;
    }

    @Override
    public int getSignalType() {
        // A fixed kind code that this Signal subclass reports whatever its fields hold.
        return 6;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.id = values.getLong(1);
        this.sdp = values.getString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.id);
        writer.writeString(2, this.sdp);
    }

    @Override
    public String toString() {
        String res = "AnswerSignal{";
        res += "id=" + this.id;
        res += ", sdp=" + this.sdp;
        res += "}";
        return res;
    }
}
