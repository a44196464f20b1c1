/*
 * Keeps StorageRecords in a HashMap by id and answers each list query by sorting a copy of all
 * records by sort key, highest first. Every method is synchronized on the storage, so a read never
 * sees half of an update. loadForward is search without a query, and loadBackward walks the same
 * order keeping only the records above the key.
 */
package im.dlg.runtime.storage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A RecordStorage held in memory for the running process only.
 */
public class MemoryRecordStorage implements RecordStorage {

    private final HashMap<Long, StorageRecord> records = new HashMap<>();

    @Override
    public synchronized void updateOrAdd(List<StorageRecord> list) {
        for (StorageRecord record : list) {
            // A record whose id is already present replaces the old one.
            records.put(record.getId(), record);
        }
    }

    @Override
    public synchronized void delete(long[] ids) {
        for (long id : ids) {
            // Ids that are not present are skipped.
            records.remove(id);
        }
    }

    @Override
    public synchronized void clear() {
        records.clear();
    }

    @Override
    public synchronized StorageRecord loadItem(long id) {
        return records.get(id);
    }

    @Override
    public synchronized List<StorageRecord> loadAll() {
        return sorted();
    }

    @Override
    public synchronized List<StorageRecord> loadForward(Long sortKey, int limit) {
        return search(null, sortKey, limit);
    }

    @Override
    public synchronized List<StorageRecord> loadBackward(long sortKey, int limit) {
        List<StorageRecord> above = new ArrayList<>();
        for (StorageRecord record : sorted()) {
            if (record.getSortKey() > sortKey) {
                above.add(record);
            }
        }
        // For keys 50, 40, 30, 20 and 10 with sortKey 20 and limit 2, above holds 50, 40 and 30,
        // and the last two, 40 and 30, are returned: the nearest above the key, still highest
        // first.
        return new ArrayList<>(above.subList(Math.max(0, above.size() - limit), above.size()));
    }

    @Override
    public synchronized List<StorageRecord> search(String query, Long sortKey, int limit) {
        List<StorageRecord> res = new ArrayList<>();
        for (StorageRecord record : sorted()) {
            // Rows come in descending key order, so stopping at limit keeps the highest matching
            // ones; a limit of 0 gives an empty list.
            if (res.size() >= limit) {
                break;
            }
            // The bound is exclusive: a row whose key equals sortKey is skipped, so paging on with
            // the last row's key does not repeat that row.
            if (sortKey != null && record.getSortKey() >= sortKey) {
                continue;
            }
            // Both sides are lower-cased with the default locale; a row with no query text never
            // matches a non-null query.
            if (query != null && (record.getQuery() == null
                    || !record.getQuery().toLowerCase().contains(query.toLowerCase()))) {
                continue;
            }
            res.add(record);
        }
        return res;
    }

    @Override
    public synchronized int getCount() {
        return records.size();
    }

    private List<StorageRecord> sorted() {
        List<StorageRecord> res = new ArrayList<>(records.values());
        // Comparing b to a puts higher keys first; Long.compare avoids the overflow that
        // subtracting two keys could cause.
        Collections.sort(res, (a, b) -> Long.compare(b.getSortKey(), a.getSortKey()));
        return res;
    }
}
