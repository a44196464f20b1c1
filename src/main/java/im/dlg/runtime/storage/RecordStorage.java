package im.dlg.runtime.storage;

import java.util.List;

/**
 * Rows of one stored list, ordered by sort key from the highest down. "Forward" goes down the
 * list (lower keys), "backward" up (higher keys).
 */
public interface RecordStorage {

    void updateOrAdd(List<StorageRecord> records);

    void delete(long[] ids);

    void clear();

    StorageRecord loadItem(long id);

    List<StorageRecord> loadAll();

    /**
     * Up to limit rows with a sort key below sortKey (all rows when sortKey is null), highest first.
     */
    List<StorageRecord> loadForward(Long sortKey, int limit);

    /**
     * Up to limit rows with a sort key above sortKey, the nearest ones, highest first.
     */
    List<StorageRecord> loadBackward(long sortKey, int limit);

    /**
     * Like loadForward, but only rows whose query text contains query (ignoring case).
     */
    List<StorageRecord> search(String query, Long sortKey, int limit);

    int getCount();
}
