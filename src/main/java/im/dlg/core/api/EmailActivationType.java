package im.dlg.core.api;

/**
 * How the server confirms an e-mail sign-in. Only the number travels; it is kept as read.
 */
public class EmailActivationType {

    private final int value;

    private EmailActivationType(int value) {
        this.value = value;
    }

    public static EmailActivationType parse(int value) {
        return new EmailActivationType(value);
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "EmailActivationType(" + this.value + ")";
    }
}
