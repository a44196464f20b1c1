package im.dlg.core.api;

/**
 * How the server confirms a phone sign-in. Only the number travels; it is kept as read.
 */
public class PhoneActivationType {

    private final int value;

    private PhoneActivationType(int value) {
        this.value = value;
    }

    public static PhoneActivationType parse(int value) {
        return new PhoneActivationType(value);
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "PhoneActivationType(" + this.value + ")";
    }
}
