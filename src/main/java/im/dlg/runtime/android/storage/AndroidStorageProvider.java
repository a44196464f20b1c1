package im.dlg.runtime.android.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import im.dlg.runtime.storage.IndexStorage;
import im.dlg.runtime.storage.KeyValueStorage;
import im.dlg.runtime.storage.RecordStorage;
import im.dlg.runtime.storage.StorageProvider;

/**
 * Storages in one SQLite database file of the app, so they outlive the process. Each named
 * storage is a table of its own, made on first use.
 */
public class AndroidStorageProvider implements StorageProvider {

    private final SQLiteOpenHelper helper;

    public AndroidStorageProvider(Context context, String fileName) {
        helper = new SQLiteOpenHelper(context, fileName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @Override
    public KeyValueStorage createKeyValue(String name) {
        return new SQLiteKeyValue(helper.getWritableDatabase(), table("kv_", name));
    }

    @Override
    public IndexStorage createIndex(String name) {
        return new SQLiteIndex(helper.getWritableDatabase(), table("index_", name));
    }

    @Override
    public RecordStorage createList(String name) {
        return new SQLiteList(helper.getWritableDatabase(), table("list_", name));
    }

    /**
     * The quoted table name for a storage name; a quote inside is doubled.
     */
    private static String table(String prefix, String name) {
        return "\"" + (prefix + name).replace("\"", "\"\"") + "\"";
    }
}
