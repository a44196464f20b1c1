/*
 * Carries a sequence number, a required opaque state array and an optional date in fields 1 to 3.
 * The two-argument constructor sets only seq and state, leaving date null. parseFrom has
 * BserParser call read on an empty instance, and no getter exposes the date.
 */
package im.dlg.core.rpc;

import im.dlg.runtime.bser.Utils;

import java.io.IOException;

public class Seq extends im.dlg.core.network.parser.Response {

    private int seq;

    private byte[] state;

    /**
     * Boxed so that null can stand for an absent field 3. read stores whatever optLong returns,
     * and write emits the field only when it is non-null.
     */
    private Long date;

    public Seq() {

    }

    public Seq(int seq, byte[] state) {
        this.seq = seq;
        this.state = state;
    }

    public int getSeq() {
        return this.seq;
    }

    public byte[] getState() {
        return this.state;
    }

    public static Seq parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new Seq(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.seq = values.getInt(1);
        this.state = values.getBytes(2);
        this.date = values.optLong(3);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        writer.writeInt(1, this.seq);
        if (this.state == null) {
            throw new IOException();
        }
        writer.writeBytes(2, this.state);
        if (this.date != null) {
            writer.writeLong(3, this.date);
        }
    }

    @Override
    public String toString() {
        String res = "";
        res = "response Seq{";
        res += "seq=" + this.seq;
        // The state bytes are rendered through Utils.byteArrayToString rather than masked, and seq
        // and date print as they are.
        res += ", state=" + Utils.byteArrayToString(this.state);
        res += ", date=" + this.date;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 72;
    }
}
