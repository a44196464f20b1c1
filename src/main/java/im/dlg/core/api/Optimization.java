package im.dlg.core.api;

/**
 * A response optimization the client asks for. Only the number travels; it is kept as read.
 */
public class Optimization {

    private final int value;

    private Optimization(int value) {
        this.value = value;
    }

    public static Optimization fromValue(int value) {
        return new Optimization(value);
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "Optimization(" + this.value + ")";
    }
}
