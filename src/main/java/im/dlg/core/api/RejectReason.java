/*
 * Maps wire numbers to reject reasons. fromValue returns the constant whose number matches, and
 * UNSUPPORTED_VALUE for any other number, for example 7, instead of failing.
 */
package im.dlg.core.api;

/**
 * Why an incoming call was rejected.
 */
public enum RejectReason {
    BUSY(1),
    UNSUPPORTED_VALUE(-1);

    private final int value;

    RejectReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static RejectReason fromValue(int value) {
        for (RejectReason v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return UNSUPPORTED_VALUE;
    }
}
