package im.dlg.runtime.storage;

/**
 * A stored map from one number to another.
 */
public interface IndexStorage {

    void put(long key, long value);

    /**
     * The value stored for key, or null.
     */
    Long get(long key);

    void remove(long key);

    void clear();
}
