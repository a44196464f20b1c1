/*
 * Maps the numbers 1 to 4 to the reasons a call ended, and uses UNSUPPORTED_VALUE for any other
 * number.
 */
package im.dlg.core.api;

/**
 * Why a call ended.
 */
public enum CallDisposalReason {
    REJECTED(1),
    BUSY(2),
    ENDED(3),
    ANSWER_TIMEOUT(4),
    UNSUPPORTED_VALUE(-1);

    private final int value;

    CallDisposalReason(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Does a linear search over the constants: 2 gives BUSY, 7 falls through to UNSUPPORTED_VALUE,
     * and so does -1, which that constant holds.
     */
    public static CallDisposalReason fromValue(int value) {
        for (CallDisposalReason v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return UNSUPPORTED_VALUE;
    }
}
