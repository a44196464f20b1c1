/*
 * Room database implementation with two tables, Transcription and Translate, each keyed by a
 * two-column primary key. createOpenHelper builds the SQLite helper. Its callback creates, drops
 * and validates the version 1 schema, and forwards create and open events to registered callbacks.
 * The invalidation tracker watches both tables. clearAllTables empties both tables in one
 * transaction, and each DAO getter lazily builds a single shared instance.
 */
package im.dlg.sdk.transcription.dataLayer.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import im.dlg.sdk.transcription.dataLayer.db.dao.TranscriptionDao;
import im.dlg.sdk.transcription.dataLayer.db.dao.TranscriptionDaoImpl;
import im.dlg.sdk.transcription.dataLayer.db.dao.TranslateDao;
import im.dlg.sdk.transcription.dataLayer.db.dao.TranslateDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public class TranscriptionDatabase_Impl extends TranscriptionDatabase {
  /**
   * Created on first call to transcriptionDao(); volatile so the unlocked first read sees a fully
   * built instance.
   */
  private volatile TranscriptionDao _transcriptionDao;

  private volatile TranslateDao _translateDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) is the schema version; the first string after the delegate is the identity hash,
    // matching the one createAllTables stores in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // One row per url and originLocale pair; every column is NOT NULL, matching the notNull
        // flags checked in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Transcription` (`url` TEXT NOT NULL, `originLocale` TEXT NOT NULL, `transcriptionText` TEXT NOT NULL, PRIMARY KEY(`url`, `originLocale`))");
        // One row per url and directionTranslate pair; code is the only INTEGER column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Translate` (`url` TEXT NOT NULL, `directionTranslate` TEXT NOT NULL, `code` INTEGER NOT NULL, `lang` TEXT NOT NULL, `text` TEXT NOT NULL, PRIMARY KEY(`url`, `directionTranslate`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the schema identity hash; INSERT OR REPLACE keeps exactly one such row
        // if the tables are created again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"0b4a7baec2b487161c9a520d43abed00\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity tables are dropped; room_master_table stays, and createAllTables
        // overwrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `Transcription`");
        _db.execSQL("DROP TABLE IF EXISTS `Translate`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Guarded because mCallbacks may be null; callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open handle is recorded and invalidation tracking is set up on it before any
        // callback sees the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // After a migration, compares each table's actual columns, foreign keys and indices with the
      // expected layout, and throws IllegalStateException showing both layouts on any difference.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTranscription = new HashMap<String, TableInfo.Column>(3);
        // The last argument is the column's position in the primary key, with 0 meaning not in the
        // key; here url is 1 and originLocale is 2, so key order counts.
        _columnsTranscription.put("url", new TableInfo.Column("url", "TEXT", true, 1));
        _columnsTranscription.put("originLocale", new TableInfo.Column("originLocale", "TEXT", true, 2));
        _columnsTranscription.put("transcriptionText", new TableInfo.Column("transcriptionText", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTranscription = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTranscription = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTranscription = new TableInfo("Transcription", _columnsTranscription, _foreignKeysTranscription, _indicesTranscription);
        // Reads the table's real layout from the database; a missing column or a changed type or
        // nullability makes equals fail.
        final TableInfo _existingTranscription = TableInfo.read(_db, "Transcription");
        if (! _infoTranscription.equals(_existingTranscription)) {
          throw new IllegalStateException("Migration didn't properly handle Transcription(im.dlg.sdk.transcription.dataLayer.network.entity.Transcription).\n"
                  + " Expected:\n" + _infoTranscription + "\n"
                  + " Found:\n" + _existingTranscription);
        }
        final HashMap<String, TableInfo.Column> _columnsTranslate = new HashMap<String, TableInfo.Column>(5);
        _columnsTranslate.put("url", new TableInfo.Column("url", "TEXT", true, 1));
        _columnsTranslate.put("directionTranslate", new TableInfo.Column("directionTranslate", "TEXT", true, 2));
        _columnsTranslate.put("code", new TableInfo.Column("code", "INTEGER", true, 0));
        _columnsTranslate.put("lang", new TableInfo.Column("lang", "TEXT", true, 0));
        _columnsTranslate.put("text", new TableInfo.Column("text", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTranslate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTranslate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTranslate = new TableInfo("Translate", _columnsTranslate, _foreignKeysTranslate, _indicesTranslate);
        final TableInfo _existingTranslate = TableInfo.read(_db, "Translate");
        if (! _infoTranslate.equals(_existingTranslate)) {
          throw new IllegalStateException("Migration didn't properly handle Translate(im.dlg.sdk.transcription.dataLayer.network.entity.Translate).\n"
                  + " Expected:\n" + _infoTranslate + "\n"
                  + " Found:\n" + _existingTranslate);
        }
      }
    }, "0b4a7baec2b487161c9a520d43abed00", "8a27d22e68f26f48c0fcbd12753e6102");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory builds the helper, so the SQLite backend comes from the
    // configuration.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both tables are registered so observers of either one are told when it changes.
    return new InvalidationTracker(this, "Transcription","Translate");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes, checkpoint and VACUUM can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction: either both tables end up empty or, if a delete
      // throws, neither change is kept.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Transcription`");
      _db.execSQL("DELETE FROM `Translate`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even after a failed transaction; a full WAL checkpoint writes pending pages into the
      // main file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open, for example when clearAllTables is called inside another transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public TranscriptionDao transcriptionDao() {
    // Double-checked locking: once the DAO is set, callers skip the lock, and the check inside the
    // lock stops two threads from building two DAOs.
    if (_transcriptionDao != null) {
      return _transcriptionDao;
    } else {
      synchronized(this) {
        if(_transcriptionDao == null) {
          _transcriptionDao = new TranscriptionDaoImpl(this);
        }
        return _transcriptionDao;
      }
    }
  }

  @Override
  public TranslateDao translateDao() {
    // Same lazy single-instance pattern as transcriptionDao, using the same lock on this.
    if (_translateDao != null) {
      return _translateDao;
    } else {
      synchronized(this) {
        if(_translateDao == null) {
          _translateDao = new TranslateDaoImpl(this);
        }
        return _translateDao;
      }
    }
  }
}
