/*
 * Formats bytes as two-digit lowercase hex in brackets, so {1, -1} gives [01ff]; a null array
 * gives null.
 */
package im.dlg.runtime.bser;

/**
 * Small helpers for printing encoded fields.
 */
public class Utils {

    public static String byteArrayToString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder res = new StringBuilder("[");
        for (byte b : data) {
            res.append(String.format("%02x", b & 0xFF));
        }
        return res.append("]").toString();
    }
}
