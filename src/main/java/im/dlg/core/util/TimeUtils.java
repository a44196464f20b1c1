package im.dlg.core.util;

public class TimeUtils {

    private static long last;

    /**
     * The current time in milliseconds, raised where needed so that every call returns a value
     * greater than the one before: two calls in the same millisecond give t and t + 1.
     */
    public static synchronized long nextTimestamp() {
        long now = System.currentTimeMillis();
        if (now <= last) {
            now = last + 1;
        }
        last = now;
        return now;
    }
}
