package im.dlg.runtime.concurrency;

/**
 * A number that several threads count with.
 */
public interface Counter {

    int get();

    void set(int value);

    /**
     * Adds one and returns the new value.
     */
    int increment();
}
