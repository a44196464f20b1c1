/*
 * Maps integer style codes to constants and back; fromValue checks each constant in turn and
 * returns UNSUPPORTED_VALUE, code -1, for any code without a match, such as 5.
 */
package im.dlg.core.api;

/**
 * How an interactive action is shown.
 */
public enum ActionStyle {
    DANGER(1),
    UNSUPPORTED_VALUE(-1);

    private final int value;

    ActionStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static ActionStyle fromValue(int value) {
        for (ActionStyle v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return UNSUPPORTED_VALUE;
    }
}
