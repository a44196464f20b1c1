/*
 * Keeps a cache of parsed items by engine id beside the RecordStorage. Writes change the cache and
 * storage under the engine's lock, then call every listener after releasing it. getValue reads the
 * cache and fills it from storage on a miss. Loads skip the cache: they parse records on the
 * dispatcher and pass on the page with its first and last sort keys.
 */
package im.dlg.runtime.generic.storage;

import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.function.Consumer;
import im.dlg.runtime.lists.ListLoadCallback;
import im.dlg.runtime.lists.SortedListItem;
import im.dlg.runtime.storage.RecordStorage;
import im.dlg.runtime.storage.StorageRecord;
import im.dlg.runtime.storage.engine.ListEngine;
import im.dlg.runtime.threading.ThreadDispatcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A ListEngine over a RecordStorage: items are stored serialized with their sort key and search
 * text. Loads run through ThreadDispatcher and call back on its thread.
 */
public class AsyncListEngine<T extends BserObject & SortedListItem> implements ListEngine<T> {

    private final RecordStorage storage;
    private final BserCreator<T> creator;
    /**
     * Filled by writes and getValue, emptied by clear; the load methods never touch it.
     */
    private final HashMap<Long, T> cache = new HashMap<>();
    /**
     * Copy-on-write, so listeners may be added or removed during a notification loop.
     */
    private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();

    public AsyncListEngine(RecordStorage storage, BserCreator<T> creator) {
        this.storage = storage;
        this.creator = creator;
    }

    @Override
    public void addOrUpdateItem(T item) {
        List<T> items = new ArrayList<>();
        items.add(item);
        addOrUpdateItems(items);
    }

    @Override
    public void addOrUpdateItems(List<T> items) {
        synchronized (this) {
            List<StorageRecord> records = new ArrayList<>();
            for (T item : items) {
                cache.put(item.getEngineId(), item);
                // Each record holds the id, the sort key, the search text (null by default) and
                // the serialized bytes.
                records.add(new StorageRecord(item.getEngineId(), item.sortKey(), item.getEngineSearch(),
                        item.toByteArray()));
            }
            storage.updateOrAdd(records);
        }
        // Listeners run on the writing thread and receive the caller's list itself.
        for (Listener<T> listener : listeners) {
            listener.onItemsAdded(items);
        }
    }

    @Override
    public void replaceItems(List<T> items) {
        // Listeners hear onCleared, then onItemsAdded; a reader on another thread may see the
        // empty engine between the two steps.
        clear();
        addOrUpdateItems(items);
    }

    @Override
    public void removeItem(long id) {
        removeItems(new long[]{id});
    }

    @Override
    public void removeItems(long[] ids) {
        synchronized (this) {
            for (long id : ids) {
                cache.remove(id);
            }
            // Every id given goes to storage and to listeners, cached or not.
            storage.delete(ids);
        }
        for (Listener<T> listener : listeners) {
            listener.onItemsRemoved(ids);
        }
    }

    @Override
    public void clear() {
        synchronized (this) {
            cache.clear();
            storage.clear();
        }
        for (Listener<T> listener : listeners) {
            listener.onCleared();
        }
    }

    @Override
    public synchronized T getValue(long id) {
        T value = cache.get(id);
        if (value == null) {
            StorageRecord record = storage.loadItem(id);
            // Nothing is cached for a missing id, so each later lookup of it queries storage
            // again.
            if (record == null) {
                return null;
            }
            value = parse(record);
            cache.put(id, value);
        }
        return value;
    }

    @Override
    public synchronized int getCount() {
        return storage.getCount();
    }

    @Override
    public void loadFirst(int limit, ListLoadCallback<T> callback) {
        // A null start key asks storage for its first records; the callback runs on the dispatcher
        // thread.
        ThreadDispatcher.dispatch(() -> answer(storage.loadForward(null, limit), callback));
    }

    @Override
    public void loadAfter(long sortKey, int limit, ListLoadCallback<T> callback) {
        ThreadDispatcher.dispatch(() -> answer(storage.loadForward(sortKey, limit), callback));
    }

    @Override
    public void loadBefore(long sortKey, int limit, ListLoadCallback<T> callback) {
        ThreadDispatcher.dispatch(() -> answer(storage.loadBackward(sortKey, limit), callback));
    }

    @Override
    public void loadByQuery(String query, ListLoadCallback<T> callback) {
        // A null or empty query loads every record instead of searching.
        ThreadDispatcher.dispatch(() -> answer(query == null || query.isEmpty()
                ? storage.loadAll() : storage.search(query, null, Integer.MAX_VALUE), callback));
    }

    @Override
    public void loadAllItems(Consumer<T> consumer) {
        // Each item reaches consumer on the dispatcher thread; no call marks the end.
        ThreadDispatcher.dispatch(() -> {
            for (StorageRecord record : storage.loadAll()) {
                consumer.accept(parse(record));
            }
        });
    }

    @Override
    public void addListener(Listener<T> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener<T> listener) {
        listeners.remove(listener);
    }

    private void answer(List<StorageRecord> records, ListLoadCallback<T> callback) {
        List<T> items = new ArrayList<>();
        for (StorageRecord record : records) {
            items.add(parse(record));
        }
        // Example: sort keys 30, 20, 10 give topKey 30 and bottomKey 10; an empty page gives 0 for
        // both.
        long topKey = records.isEmpty() ? 0 : records.get(0).getSortKey();
        long bottomKey = records.isEmpty() ? 0 : records.get(records.size() - 1).getSortKey();
        callback.onLoaded(items, topKey, bottomKey);
    }

    private T parse(StorageRecord record) {
        try {
            return BserParser.parse(creator, record.getData());
        } catch (IOException e) {
            // A record that fails to parse becomes an unchecked exception, thrown on the
            // dispatcher thread for loads or to the caller of getValue.
            throw new RuntimeException(e);
        }
    }
}
