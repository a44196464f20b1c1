/*
 * Has the same four fields as SeqDate, but the message id in field 4 is required. The
 * four-argument constructor takes it directly, and parseFrom lets BserParser fill an empty
 * instance through read. write emits fields 1 to 4 in order and throws an IOException when state
 * is null.
 */
package im.dlg.core.rpc;

import im.dlg.runtime.MessageIdUtils;
import im.dlg.runtime.bser.Utils;
import im.dlg.runtime.ids.MessageId;

import java.io.IOException;

public class SeqDateMid extends im.dlg.core.network.parser.Response {

    private int seq;

    private byte[] state;

    private long date;

    /**
     * Unlike SeqDate, there is no optional branch: read assigns this field unconditionally from
     * field 4.
     */
    private MessageId mid;

    public SeqDateMid() {

    }

    public SeqDateMid(int seq, byte[] state, long date, MessageId mid) {
        this.seq = seq;
        this.state = state;
        this.date = date;
        this.mid = mid;
    }

    public int getSeq() {
        return this.seq;
    }

    public byte[] getState() {
        return this.state;
    }

    public long getDate() {
        return this.date;
    }

    public MessageId getMid() {
        return this.mid;
    }

    public static SeqDateMid parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SeqDateMid(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.seq = values.getInt(1);
        this.state = values.getBytes(2);
        this.date = values.getLong(3);
        // getBytes, not optBytes, feeds MessageIdUtils.fromBytes, so field 4 is read the same way
        // as the required state field above.
        this.mid = MessageIdUtils.fromBytes(values.getBytes(4));
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // Only state gets an explicit null check. mid must also be non-null before writing,
        // because toByteArray is called on it directly.
        writer.writeInt(1, this.seq);
        if (this.state == null) {
            throw new IOException();
        }
        writer.writeBytes(2, this.state);
        writer.writeLong(3, this.date);
        writer.writeBytes(4, this.mid.toByteArray());
    }

    @Override
    public String toString() {
        String res = "";
        res = "response SeqDateMid{";
        res += "seq=" + this.seq;
        res += ", state=" + Utils.byteArrayToString(this.state);
        res += ", date=" + this.date;
        res += ", mid=" + this.mid;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 147;
    }
}
