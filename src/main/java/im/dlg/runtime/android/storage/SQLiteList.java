/*
 * Stores list records (id, sort key, search text, bytes) in one SQLite table and reads them back,
 * mostly in descending sort-key order. Batch writes and batch deletes each run in one transaction.
 * Paging works from a sort key: loadForward and search go to smaller keys, and loadBackward goes
 * to larger ones. Every read goes through the private query helper, which turns rows into
 * StorageRecords.
 */
package im.dlg.runtime.android.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import im.dlg.runtime.storage.RecordStorage;
import im.dlg.runtime.storage.StorageRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A RecordStorage in one SQLite table (id, sort_key, query, data); the query text is kept in
 * lower case so that search ignores case.
 */
public class SQLiteList implements RecordStorage {

    /**
     * The order in which columns are read; query reads them back by these indexes.
     */
    private static final String[] COLUMNS = {"id", "sort_key", "query", "data"};

    private final SQLiteDatabase db;
    private final String table;

    public SQLiteList(SQLiteDatabase db, String table) {
        this.db = db;
        this.table = table;
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table
                + " (id INTEGER PRIMARY KEY, sort_key INTEGER NOT NULL, query TEXT, data BLOB NOT NULL)");
    }

    @Override
    public void updateOrAdd(List<StorageRecord> records) {
        // One transaction covers the whole batch. If any write throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every record of the batch.
        db.beginTransaction();
        try {
            for (StorageRecord record : records) {
                ContentValues values = new ContentValues();
                values.put("id", record.getId());
                values.put("sort_key", record.getSortKey());
                // Stored lowercased so that search, which lowercases its text too, matches
                // regardless of case.
                values.put("query", record.getQuery() == null ? null : record.getQuery().toLowerCase());
                values.put("data", record.getData());
                // A record whose id already exists replaces the old row, sort key included.
                db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void delete(long[] ids) {
        db.beginTransaction();
        try {
            for (long id : ids) {
                db.delete(table, "id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void clear() {
        db.delete(table, null, null);
    }

    @Override
    public StorageRecord loadItem(long id) {
        List<StorageRecord> res = query("id = ?", new String[]{String.valueOf(id)}, null, null);
        return res.isEmpty() ? null : res.get(0);
    }

    @Override
    public List<StorageRecord> loadAll() {
        return query(null, null, "sort_key DESC", null);
    }

    @Override
    public List<StorageRecord> loadForward(Long sortKey, int limit) {
        // The same as search without text. It returns rows below sortKey, or from the top when
        // sortKey is null, largest key first.
        return search(null, sortKey, limit);
    }

    @Override
    public List<StorageRecord> loadBackward(long sortKey, int limit) {
        // Ascending order with the limit picks the rows just above sortKey, and reversing them
        // gives largest first like the other reads. For example, with keys 10, 20, 30, 40,
        // loadBackward(15, 2) selects 20, 30 and returns 30, 20.
        List<StorageRecord> res = query("sort_key > ?", new String[]{String.valueOf(sortKey)},
                "sort_key ASC", String.valueOf(limit));
        Collections.reverse(res);
        return res;
    }

    @Override
    public List<StorageRecord> search(String query, Long sortKey, int limit) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (sortKey != null) {
            where.append("sort_key < ?");
            args.add(String.valueOf(sortKey));
        }
        if (query != null) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("instr(query, ?) > 0");
            args.add(query.toLowerCase());
        }
        // With neither filter, the WHERE clause is null and the argument array is empty, so
        // reading starts from the top.
        return query(where.length() == 0 ? null : where.toString(), args.toArray(new String[0]),
                "sort_key DESC", String.valueOf(limit));
    }

    @Override
    public int getCount() {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            // COUNT always yields one row; the 0 is only a fallback.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private List<StorageRecord> query(String where, String[] args, String order, String limit) {
        List<StorageRecord> res = new ArrayList<>();
        try (Cursor cursor = db.query(table, COLUMNS, where, args, null, null, order, limit)) {
            while (cursor.moveToNext()) {
                // Indexes follow COLUMNS. A null query column stays null instead of becoming an
                // empty string.
                res.add(new StorageRecord(cursor.getLong(0), cursor.getLong(1),
                        cursor.isNull(2) ? null : cursor.getString(2), cursor.getBlob(3)));
            }
        }
        return res;
    }
}
