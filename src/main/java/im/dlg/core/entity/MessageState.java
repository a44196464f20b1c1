package im.dlg.core.entity;

/**
 * Delivery state of a message. The number is the one stored in bser.
 */
public enum MessageState {

    PENDING(1),
    SENT(2),
    ERROR(3),
    REJECTED(4),
    UNKNOWN(0);

    private final int value;

    MessageState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown number gives UNKNOWN.
     */
    public static MessageState fromValue(int value) {
        for (MessageState s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        return UNKNOWN;
    }
}
