package im.dlg.runtime.ids;

import java.util.Arrays;

/**
 * An id the server gives as bytes; two ids are equal when their bytes are.
 */
public class UniqueId {

    private final byte[] bytes;

    public UniqueId(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Arrays.equals(bytes, ((UniqueId) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        for (byte b : bytes) {
            res.append(String.format("%02x", b & 0xFF));
        }
        return res.toString();
    }
}
