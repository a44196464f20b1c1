/*
 * Maps long keys to long values in one SQLite table, with the key as the integer primary key.
 * Writes replace any row with the same key. Reads give null when the key is absent. The table is
 * made on construction if it does not exist.
 */
package im.dlg.runtime.android.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import im.dlg.runtime.storage.IndexStorage;

/**
 * An IndexStorage in one SQLite table (id, value).
 */
public class SQLiteIndex implements IndexStorage {

    private final SQLiteDatabase db;
    private final String table;

    public SQLiteIndex(SQLiteDatabase db, String table) {
        this.db = db;
        this.table = table;
        // The table name goes into the SQL text unchanged, so it must already be a valid, quoted
        // identifier.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY, value INTEGER NOT NULL)");
    }

    @Override
    public void put(long key, long value) {
        ContentValues values = new ContentValues();
        values.put("id", key);
        values.put("value", value);
        // CONFLICT_REPLACE turns a put for an existing key into an overwrite. For example, put(5,
        // 1) then put(5, 2) leaves one row with value 2.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public Long get(long key) {
        try (Cursor cursor = db.query(table, new String[]{"value"}, "id = ?",
                new String[]{String.valueOf(key)}, null, null, null)) {
            // moveToFirst is false when no row has this id, which gives null rather than 0.
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        }
    }

    @Override
    public void remove(long key) {
        // Removing a key that is not stored changes nothing.
        db.delete(table, "id = ?", new String[]{String.valueOf(key)});
    }

    @Override
    public void clear() {
        db.delete(table, null, null);
    }
}
