/*
 * Builds the tagged-field encoding that BserValues reads, appending each field to an in-memory
 * stream as it is written. Ints and bools go out as eight-byte longs. Strings and nested objects
 * go out as length-prefixed bytes, and repeated fields as one entry per element. toByteArray gives
 * everything written so far.
 */
package im.dlg.runtime.bser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes fields as: varint field id, one type byte, then the value. TYPE_LONG values are eight
 * bytes, big-endian; TYPE_BYTES values are a varint length and the bytes. A repeated field is
 * written as one entry per element under the same id.
 */
public class BserWriter {

    /**
     * Type bytes shared with BserValues, which rejects any other value.
     */
    static final int TYPE_LONG = 1;
    static final int TYPE_BYTES = 2;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public void writeInt(int id, int value) throws IOException {
        // The int is widened with its sign, so -1 becomes eight FF bytes and reads back as -1
        // through getInt.
        writeLong(id, value);
    }

    public void writeBool(int id, boolean value) throws IOException {
        writeLong(id, value ? 1 : 0);
    }

    public void writeLong(int id, long value) throws IOException {
        writeVarInt(id);
        out.write(TYPE_LONG);
        // Most significant byte first, in the same order BserValues shifts them back in.
        for (int i = 7; i >= 0; i--) {
            out.write((int) (value >>> (i * 8)) & 0xFF);
        }
    }

    public void writeString(int id, String value) throws IOException {
        if (value == null) {
            // A null value throws instead of being written, so the field is never encoded as empty
            // bytes.
            throw new IOException("field " + id + " is null");
        }
        writeBytes(id, value.getBytes(StandardCharsets.UTF_8));
    }

    public void writeBytes(int id, byte[] value) throws IOException {
        if (value == null) {
            throw new IOException("field " + id + " is null");
        }
        writeVarInt(id);
        out.write(TYPE_BYTES);
        writeVarInt(value.length);
        out.write(value, 0, value.length);
    }

    public void writeObject(int id, BserObject value) throws IOException {
        if (value == null) {
            throw new IOException("field " + id + " is null");
        }
        // The nested object is encoded on its own first, then stored as one length-prefixed byte
        // field.
        writeBytes(id, value.toByteArray());
    }

    public void writeRepeatedObj(int id, List<? extends BserObject> values) throws IOException {
        if (values == null) {
            // A null list writes nothing, which reads back as a count of zero.
            return;
        }
        for (BserObject value : values) {
            writeObject(id, value);
        }
    }

    public void writeRepeatedInt(int id, List<Integer> values) throws IOException {
        if (values == null) {
            return;
        }
        for (Integer value : values) {
            writeInt(id, value);
        }
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    private void writeVarInt(long value) {
        // Seven bits per byte, low first, with 0x80 set on all but the last byte, so 300 becomes
        // AC 02. The unsigned shift ends the loop for negatives too, after ten bytes.
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }
}
