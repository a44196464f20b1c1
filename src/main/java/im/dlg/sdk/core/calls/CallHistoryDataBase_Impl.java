/*
 * Sets up the Room database that stores call history rows and their peers. The open helper creates
 * both tables at schema version 1, records an identity hash in room_master_table, and on migration
 * checks that each table's columns match the expected layout exactly, throwing if they differ. An
 * invalidation tracker watches both tables, clearAllTables empties them in a single transaction,
 * and the DAO is created lazily and shared by every caller.
 */
package im.dlg.sdk.core.calls;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class CallHistoryDataBase_Impl extends CallHistoryDataBase {
  /**
   * Volatile so that the double-checked creation in getCallHistoryDao publishes a fully built DAO
   * to other threads.
   */
  private volatile CallHistoryDao _callHistoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash passed after the delegate is the same value written into room_master_table
    // below; RoomOpenHelper compares the stored value with it on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The initiator and recipient peers are flattened into prefixed columns of this table; id
        // alone is the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `callHistory` (`id` INTEGER NOT NULL, `callDate` INTEGER NOT NULL, `duration` INTEGER, `answered` INTEGER, `finished` INTEGER, `displayName` TEXT, `rejected` INTEGER, `initiator_peerId` INTEGER NOT NULL, `initiator_type` INTEGER NOT NULL, `initiator_stringId` TEXT, `recipient_peerId` INTEGER NOT NULL, `recipient_type` INTEGER NOT NULL, `recipient_stringId` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `peers` (`peerId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `stringId` TEXT, PRIMARY KEY(`peerId`))");
        // Holds a single row with the identity hash, which later opens read back to detect a
        // schema that does not match.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"932a0e12c89f4e37019e6f2f682ae9dd\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `callHistory`");
        _db.execSQL("DROP TABLE IF EXISTS `peers`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs the callbacks registered on the database builder, if there are any.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the invalidation tracker is set up on the same connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes name, type, notNull and primary key position, so id is key position 1
        // and every other column is 0; notNull matches the NOT NULL columns in the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsCallHistory = new HashMap<String, TableInfo.Column>(13);
        _columnsCallHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCallHistory.put("callDate", new TableInfo.Column("callDate", "INTEGER", true, 0));
        _columnsCallHistory.put("duration", new TableInfo.Column("duration", "INTEGER", false, 0));
        _columnsCallHistory.put("answered", new TableInfo.Column("answered", "INTEGER", false, 0));
        _columnsCallHistory.put("finished", new TableInfo.Column("finished", "INTEGER", false, 0));
        _columnsCallHistory.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0));
        _columnsCallHistory.put("rejected", new TableInfo.Column("rejected", "INTEGER", false, 0));
        _columnsCallHistory.put("initiator_peerId", new TableInfo.Column("initiator_peerId", "INTEGER", true, 0));
        _columnsCallHistory.put("initiator_type", new TableInfo.Column("initiator_type", "INTEGER", true, 0));
        _columnsCallHistory.put("initiator_stringId", new TableInfo.Column("initiator_stringId", "TEXT", false, 0));
        _columnsCallHistory.put("recipient_peerId", new TableInfo.Column("recipient_peerId", "INTEGER", true, 0));
        _columnsCallHistory.put("recipient_type", new TableInfo.Column("recipient_type", "INTEGER", true, 0));
        _columnsCallHistory.put("recipient_stringId", new TableInfo.Column("recipient_stringId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCallHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCallHistory = new TableInfo("callHistory", _columnsCallHistory, _foreignKeysCallHistory, _indicesCallHistory);
        final TableInfo _existingCallHistory = TableInfo.read(_db, "callHistory");
        // Any difference, including an extra index or foreign key, throws, so a migration must
        // leave callHistory exactly as listed.
        if (! _infoCallHistory.equals(_existingCallHistory)) {
          throw new IllegalStateException("Migration didn't properly handle callHistory(im.dlg.sdk.core.calls.CallHistoryItem).\n"
                  + " Expected:\n" + _infoCallHistory + "\n"
                  + " Found:\n" + _existingCallHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsPeers = new HashMap<String, TableInfo.Column>(3);
        _columnsPeers.put("peerId", new TableInfo.Column("peerId", "INTEGER", true, 1));
        _columnsPeers.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsPeers.put("stringId", new TableInfo.Column("stringId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPeers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPeers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPeers = new TableInfo("peers", _columnsPeers, _foreignKeysPeers, _indicesPeers);
        final TableInfo _existingPeers = TableInfo.read(_db, "peers");
        // Same exact-match rule for peers: peerId as key position 1, type not null, stringId
        // nullable.
        if (! _infoPeers.equals(_existingPeers)) {
          throw new IllegalStateException("Migration didn't properly handle peers(im.dlg.sdk.core.calls.Peer).\n"
                  + " Expected:\n" + _infoPeers + "\n"
                  + " Found:\n" + _existingPeers);
        }
      }
    }, "932a0e12c89f4e37019e6f2f682ae9dd", "a1d54431319da84a015a5f0d71c37410");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration decides which SQLite implementation actually opens the
    // file.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Change observers are notified by these two table names.
    return new InvalidationTracker(this, "callHistory","peers");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes and the VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `callHistory`");
      _db.execSQL("DELETE FROM `peers`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so the WAL is checkpointed even when a delete fails; VACUUM cannot run
      // inside a transaction, hence the check before it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CallHistoryDao getCallHistoryDao() {
    // The fast path skips the lock once the DAO exists; the second null check inside the lock
    // stops two threads from each building one.
    if (_callHistoryDao != null) {
      return _callHistoryDao;
    } else {
      synchronized(this) {
        if(_callHistoryDao == null) {
          _callHistoryDao = new CallHistoryDao_Impl(this);
        }
        return _callHistoryDao;
      }
    }
  }
}
