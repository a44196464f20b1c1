package im.dlg.runtime.storage;

/**
 * One stored row of a list: id, sort key, the text searched by search (may be null) and the
 * serialized item.
 */
public class StorageRecord {

    private final long id;
    private final long sortKey;
    private final String query;
    private final byte[] data;

    public StorageRecord(long id, long sortKey, String query, byte[] data) {
        this.id = id;
        this.sortKey = sortKey;
        this.query = query;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public long getSortKey() {
        return sortKey;
    }

    public String getQuery() {
        return query;
    }

    public byte[] getData() {
        return data;
    }
}
