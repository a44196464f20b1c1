/*
 * Stores Transcription rows in the Room database and reads one back by url and origin locale.
 * insert writes through a reusable INSERT OR REPLACE statement inside its own transaction.
 * findByUrlAndOriginLocale binds its arguments at once but runs the query only when the returned
 * RxJava Single is subscribed. The Single emits the first matching row, or fails with
 * EmptyResultSetException when none matches.
 */
package im.dlg.sdk.transcription.dataLayer.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import im.dlg.sdk.transcription.dataLayer.network.entity.Transcription;

import io.reactivex.Single;

import java.util.concurrent.Callable;

public class TranscriptionDaoImpl implements TranscriptionDao {
    private final RoomDatabase __db;
    /**
     * Builds the insert statement and binds url, originLocale and transcriptionText to its three
     * placeholders in that order.
     */
    private final EntityInsertionAdapter __insertionAdapterOfTranscriptionEntity;

    public TranscriptionDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfTranscriptionEntity = new EntityInsertionAdapter<Transcription>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes an insert that conflicts on a key or unique constraint
                // overwrite the stored row instead of failing.
                return "INSERT OR REPLACE INTO `Transcription`(`url`,`originLocale`,`transcriptionText`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Transcription value) {
                // Placeholders are 1-based and follow the column list in createQuery. A null field
                // is stored as SQL NULL.
                if (value.getUrl() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUrl());
                }
                if (value.getOriginLocale() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getOriginLocale());
                }
                if (value.getTranscriptionText() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTranscriptionText());
                }
            }
        };
    }

    @Override
    public void insert(final Transcription transcription) {
        // If insert throws, setTransactionSuccessful is skipped, so endTransaction rolls the write
        // back.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfTranscriptionEntity.insert(transcription);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public Single<Transcription> findByUrlAndOriginLocale(String url, String originLocale) {
        // The statement comes from Room's pool and is bound here, when the Single is built. It
        // runs on each subscription, not now.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM transcription WHERE url=? AND originLocale=? LIMIT 1", 2);
        // A null argument binds NULL, and url=NULL is never true in SQL, so such a lookup ends in
        // EmptyResultSetException.
        if (url == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, url);
        }
        if (originLocale == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, originLocale);
        }
        return Single.fromCallable(new Callable<Transcription>() {
            @Override
            protected void finalize() {
                // The pooled statement goes back to RoomSQLiteQuery only when this Callable is
                // garbage-collected, so repeated subscriptions can reuse it until then.
                _statement.release();
            }

            @Override
            public Transcription call() throws Exception {
                Cursor _cursor = TranscriptionDaoImpl.this.__db.query(_statement);
                try {
                    // Columns are found by name, because SELECT * returns them in table order.
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is
                    // missing.
                    int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
                    int _cursorIndexOfOriginLocale = _cursor.getColumnIndexOrThrow("originLocale");
                    int _cursorIndexOfTranscriptionText = _cursor.getColumnIndexOrThrow("transcriptionText");
                    Transcription _result = null;
                    // Because of LIMIT 1, at most the first matching row is read.
                    if (_cursor.moveToFirst()) {
                        _result = new Transcription(_cursor.getString(_cursorIndexOfUrl), _cursor.getString(_cursorIndexOfOriginLocale), _cursor.getString(_cursorIndexOfTranscriptionText));
                    }
                    if (_result != null) {
                        return _result;
                    }
                    // Single cannot emit null, so an empty result reaches the subscriber as this
                    // error.
                    throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                } finally {
                    // The cursor is closed in finally, on both the return path and the throw path.
                    _cursor.close();
                }
            }
        });
    }
}
