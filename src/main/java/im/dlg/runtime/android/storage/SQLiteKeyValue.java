/*
 * Keeps byte arrays under long ids in one SQLite table, with id as the integer primary key. Writes
 * replace any row with the same id. Reads give null for an absent id. The table is made on
 * construction if it is missing.
 */
package im.dlg.runtime.android.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import im.dlg.runtime.storage.KeyValueStorage;

/**
 * A KeyValueStorage in one SQLite table (id, data).
 */
public class SQLiteKeyValue implements KeyValueStorage {

    private final SQLiteDatabase db;
    private final String table;

    public SQLiteKeyValue(SQLiteDatabase db, String table) {
        this.db = db;
        this.table = table;
        // The table name goes into the SQL text unchanged, so it must already be a valid, quoted
        // identifier.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY, data BLOB NOT NULL)");
    }

    @Override
    public void addOrUpdateItem(long id, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("data", data);
        // CONFLICT_REPLACE makes this both add and update: a second write with the same id
        // overwrites the first row.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public byte[] getValue(long id) {
        try (Cursor cursor = db.query(table, new String[]{"data"}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // Null only when no row has this id.
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }

    @Override
    public void removeItem(long id) {
        db.delete(table, "id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public void clear() {
        // Removes every row but keeps the table.
        db.delete(table, null, null);
    }
}
