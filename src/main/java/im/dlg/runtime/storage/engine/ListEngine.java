package im.dlg.runtime.storage.engine;

import im.dlg.runtime.function.Consumer;
import im.dlg.runtime.lists.ListLoadCallback;

import java.util.List;

/**
 * A stored list of items ordered by sort key from the highest down. Writes and getValue/getCount
 * happen at once; the load calls answer their callback later. Listeners hear every write.
 */
public interface ListEngine<T> {

    void addOrUpdateItem(T item);

    void addOrUpdateItems(List<T> items);

    /**
     * Makes the list hold exactly items.
     */
    void replaceItems(List<T> items);

    void removeItem(long id);

    void removeItems(long[] ids);

    void clear();

    /**
     * The item stored under id, or null.
     */
    T getValue(long id);

    int getCount();

    /**
     * The top limit items.
     */
    void loadFirst(int limit, ListLoadCallback<T> callback);

    /**
     * The next limit items below sortKey.
     */
    void loadAfter(long sortKey, int limit, ListLoadCallback<T> callback);

    /**
     * The limit items just above sortKey.
     */
    void loadBefore(long sortKey, int limit, ListLoadCallback<T> callback);

    /**
     * Every item whose search text contains query; every item for an empty query.
     */
    void loadByQuery(String query, ListLoadCallback<T> callback);

    /**
     * Calls consumer with each item, from the top.
     */
    void loadAllItems(Consumer<T> consumer);

    void addListener(Listener<T> listener);

    void removeListener(Listener<T> listener);

    interface Listener<T> {

        void onItemsAdded(List<T> items);

        void onItemsRemoved(long[] ids);

        void onCleared();
    }
}
