/*
 * Reads and writes items by their engine id through a KeyValueStorage, serializing them with
 * toByteArray and parsing them with BserParser and the given creator. A HashMap cache holds each
 * item written or read, so repeated getValue calls skip parsing. Writes, removal and clear change
 * the cache and the storage together, and every cache access happens inside a synchronized method.
 */
package im.dlg.runtime.storage;

import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Items kept in a KeyValueStorage under their engine id, serialized, with the ones already read
 * held in memory.
 */
public class KeyValueEngine<T extends BserObject & KeyValueItem> {

    private final KeyValueStorage storage;
    private final BserCreator<T> creator;
    private final HashMap<Long, T> cache = new HashMap<>();

    public KeyValueEngine(KeyValueStorage storage, BserCreator<T> creator) {
        this.storage = storage;
        this.creator = creator;
    }

    /**
     * The item stored under id, or null.
     */
    public synchronized T getValue(long id) {
        T value = cache.get(id);
        // On a miss the stored bytes are read; when there are none, null is returned and nothing
        // is cached, so an item written later is still found.
        if (value == null) {
            byte[] data = storage.getValue(id);
            if (data == null) {
                return null;
            }
            try {
                value = BserParser.parse(creator, data);
            } catch (IOException e) {
                // A parse failure is rethrown unchecked and the item is not cached, so the next
                // call parses again.
                throw new RuntimeException(e);
            }
            cache.put(id, value);
        }
        return value;
    }

    public void addOrUpdateItem(T item) {
        List<T> items = new ArrayList<>();
        items.add(item);
        addOrUpdateItems(items);
    }

    public synchronized void addOrUpdateItems(List<T> items) {
        for (T item : items) {
            // Items go to the cache and then to storage one by one in list order; a later item
            // with the same id overwrites an earlier one.
            cache.put(item.getEngineId(), item);
            storage.addOrUpdateItem(item.getEngineId(), item.toByteArray());
        }
    }

    public synchronized void removeItem(long id) {
        cache.remove(id);
        storage.removeItem(id);
    }

    public synchronized void clear() {
        cache.clear();
        storage.clear();
    }
}
