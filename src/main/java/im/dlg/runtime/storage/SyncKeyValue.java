package im.dlg.runtime.storage;

/**
 * A KeyValueStorage used by several threads: one call at a time.
 */
public class SyncKeyValue {

    private final KeyValueStorage storage;

    public SyncKeyValue(KeyValueStorage storage) {
        this.storage = storage;
    }

    public synchronized void put(long key, byte[] data) {
        storage.addOrUpdateItem(key, data);
    }

    public synchronized byte[] get(long key) {
        return storage.getValue(key);
    }

    public synchronized void delete(long key) {
        storage.removeItem(key);
    }
}
