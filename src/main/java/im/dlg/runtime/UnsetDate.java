package im.dlg.runtime;

/**
 * The date value that means "never set", as distinct from any real date.
 */
public final class UnsetDate {

    public static final long VALUE = Long.MIN_VALUE;

    private UnsetDate() {
    }
}
