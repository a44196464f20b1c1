/*
 * Carries a sequence number, state bytes, a date and an optional message id in fields 1 to 4. The
 * three-argument constructor leaves mid null, and read sets it only when field 4 holds bytes, so
 * getMid can return null and callers must check for that. write throws on a null state, always
 * writes seq and date, and encodes mid with toByteArray only when it is present.
 */
package im.dlg.core.rpc;

import im.dlg.runtime.MessageIdUtils;
import im.dlg.runtime.bser.Utils;
import im.dlg.runtime.ids.MessageId;

import java.io.IOException;

public class SeqDate extends im.dlg.core.network.parser.Response {

    private int seq;

    private byte[] state;

    private long date;

    /**
     * No constructor takes a message id and no setter is declared, so an instance built locally
     * writes without field 4.
     */
    private MessageId mid;

    public SeqDate() {

    }

    public SeqDate(int seq, byte[] state, long date) {
        this.seq = seq;
        this.state = state;
        this.date = date;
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

    public static SeqDate parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SeqDate(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.seq = values.getInt(1);
        this.state = values.getBytes(2);
        this.date = values.getLong(3);
        // Field 4 is optional. mid stays null when it is absent and goes through
        // MessageIdUtils.fromBytes only when bytes are present.
        byte[] _midData = values.optBytes(4);
        if (_midData != null) {
            this.mid = MessageIdUtils.fromBytes(_midData);
        }
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        writer.writeInt(1, this.seq);
        if (this.state == null) {
            throw new IOException();
        }
        writer.writeBytes(2, this.state);
        // date is a primitive long, so it is always written. Its value is 0 if neither the
        // three-argument constructor nor read has set it.
        writer.writeLong(3, this.date);
        if (this.mid != null) {
            writer.writeBytes(4, this.mid.toByteArray());
        }
    }

    @Override
    public String toString() {
        String res = "";
        res = "response SeqDate{";
        res += "seq=" + this.seq;
        res += ", state=" + Utils.byteArrayToString(this.state);
        res += ", date=" + this.date;
        res += ", mid=" + this.mid;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 102;
    }
}
