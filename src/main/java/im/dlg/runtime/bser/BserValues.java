/*
 * Decodes an encoded object into a map from field id to every value seen under that id, in the
 * order read. Parsing happens once, in the constructor. It fails with IOException on truncated
 * data, an unknown type byte or a length running past the end. The getters then look up the first
 * value of a field and check its Java type. The int, bool and string getters are built on getLong
 * and getBytes, and nested objects are parsed from a byte field with BserParser.
 */
package im.dlg.runtime.bser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fields of one encoded object, by id (see BserWriter for the layout). A get* of a field that
 * is missing throws IOException; opt* gives null (or the given default) instead.
 */
public class BserValues {

    /**
     * Each entry holds Long values for TYPE_LONG and byte[] values for TYPE_BYTES; more than one
     * entry means a repeated field.
     */
    private final HashMap<Integer, List<Object>> fields = new HashMap<Integer, List<Object>>();

    public BserValues(byte[] data) throws IOException {
        // A one-element array, so the read helpers can advance the position for the caller.
        int[] pos = {0};
        while (pos[0] < data.length) {
            // The varint id is cast to int, keeping its low 32 bits.
            int id = (int) readVarInt(data, pos);
            int type = readByte(data, pos);
            Object value;
            if (type == BserWriter.TYPE_LONG) {
                long v = 0;
                // Eight bytes, big-endian: 00 00 00 00 00 00 01 2C gives 300.
                for (int i = 0; i < 8; i++) {
                    v = (v << 8) | readByte(data, pos);
                }
                value = v;
            } else if (type == BserWriter.TYPE_BYTES) {
                long len = readVarInt(data, pos);
                // Compared with the bytes left rather than summed, so the test itself cannot
                // overflow. A length that runs past the end fails before any array is made.
                if (len < 0 || len > data.length - pos[0]) {
                    throw new IOException("field " + id + " runs past the end");
                }
                byte[] v = new byte[(int) len];
                System.arraycopy(data, pos[0], v, 0, v.length);
                pos[0] += v.length;
                value = v;
            } else {
                throw new IOException("field " + id + " has unknown type " + type);
            }
            List<Object> list = fields.get(id);
            if (list == null) {
                list = new ArrayList<Object>();
                fields.put(id, list);
            }
            // Order of appearance is kept, and getRepeatedObj and getRepeatedInt rely on it to
            // match entries to positions.
            list.add(value);
        }
    }

    public long getLong(int id) throws IOException {
        return (Long) get(id, Long.class);
    }

    public Long optLong(int id) throws IOException {
        // Only an absent field gives null; a present field of the wrong type still throws.
        return fields.containsKey(id) ? getLong(id) : null;
    }

    public int getInt(int id) throws IOException {
        // Keeps the low 32 bits of the stored long, so a value written by writeInt comes back
        // exactly, negatives included. For example, 0x100000001 gives 1.
        return (int) getLong(id);
    }

    public Integer optInt(int id) throws IOException {
        return fields.containsKey(id) ? getInt(id) : null;
    }

    public int optInt(int id, int defaultValue) throws IOException {
        return fields.containsKey(id) ? getInt(id) : defaultValue;
    }

    public int getIntOrDefault(int id, int defaultValue) throws IOException {
        return optInt(id, defaultValue);
    }

    public boolean getBool(int id) throws IOException {
        // Any nonzero long is true, which matches the 1 and 0 that writeBool writes.
        return getLong(id) != 0;
    }

    public byte[] getBytes(int id) throws IOException {
        return (byte[]) get(id, byte[].class);
    }

    public byte[] optBytes(int id) throws IOException {
        return fields.containsKey(id) ? getBytes(id) : null;
    }

    public String getString(int id) throws IOException {
        // The bytes are read as UTF-8, the same charset that BserWriter.writeString uses.
        return new String(getBytes(id), StandardCharsets.UTF_8);
    }

    public String optString(int id) throws IOException {
        return fields.containsKey(id) ? getString(id) : null;
    }

    public <T extends BserObject> T getObj(int id, T obj) throws IOException {
        // The given instance is filled and returned; no new one is made.
        return BserParser.parse(obj, getBytes(id));
    }

    public <T extends BserObject> T optObj(int id, T obj) throws IOException {
        return fields.containsKey(id) ? getObj(id, obj) : null;
    }

    /**
     * Zero for an absent field, so it can size the list passed to getRepeatedObj.
     */
    public int getRepeatedCount(int id) {
        List<Object> list = fields.get(id);
        return list == null ? 0 : list.size();
    }

    /**
     * Fills the given instances, one per entry of the field, and returns the same list.
     */
    public <T extends BserObject> List<T> getRepeatedObj(int id, List<T> objs) throws IOException {
        List<Object> list = fields.get(id);
        int count = list == null ? 0 : list.size();
        // The caller must pass exactly as many instances as the field has entries. An absent field
        // counts as zero entries, so an empty list is then accepted.
        if (objs.size() != count) {
            throw new IOException("field " + id + " has " + count + " entries, not " + objs.size());
        }
        for (int i = 0; i < count; i++) {
            BserParser.parse(objs.get(i), (byte[]) check(id, list.get(i), byte[].class));
        }
        return objs;
    }

    public List<Integer> getRepeatedInt(int id) throws IOException {
        ArrayList<Integer> res = new ArrayList<Integer>();
        List<Object> list = fields.get(id);
        if (list != null) {
            for (Object v : list) {
                // Each entry must be a Long, and only its low 32 bits are kept.
                res.add((int) (long) (Long) check(id, v, Long.class));
            }
        }
        return res;
    }

    private Object get(int id, Class<?> type) throws IOException {
        List<Object> list = fields.get(id);
        if (list == null) {
            throw new IOException("field " + id + " is missing");
        }
        // A repeated field read through a single-value getter gives its first entry.
        return check(id, list.get(0), type);
    }

    private static Object check(int id, Object value, Class<?> type) throws IOException {
        if (!type.isInstance(value)) {
            throw new IOException("field " + id + " is not " + type.getSimpleName());
        }
        return value;
    }

    private static int readByte(byte[] data, int[] pos) throws IOException {
        if (pos[0] >= data.length) {
            throw new IOException("data ends too early");
        }
        // Masking with 0xFF turns the signed byte into a value from 0 to 255.
        return data[pos[0]++] & 0xFF;
    }

    private static long readVarInt(byte[] data, int[] pos) throws IOException {
        long res = 0;
        // Reads seven bits per byte, low bits first, while the top bit says more bytes follow. For
        // example, AC 02 gives 0x2C + (2 << 7) = 300. At most ten bytes are read before giving up.
        for (int shift = 0; shift < 64; shift += 7) {
            int b = readByte(data, pos);
            res |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return res;
            }
        }
        throw new IOException("varint too long");
    }
}
