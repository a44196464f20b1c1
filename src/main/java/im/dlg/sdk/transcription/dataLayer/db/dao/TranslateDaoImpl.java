/*
 * Stores Translate rows and finds one by url and translation direction. Each write runs in its own
 * transaction. Each read is deferred into an RxJava Single that queries on subscription and fails
 * with EmptyResultSetException when nothing matches. Two fields are not plain strings. The text
 * list is flattened to one string by Converters.listToString on write and rebuilt by
 * Converters.stringToList on read. code is bound as a number and read back with getInt.
 */
package im.dlg.sdk.transcription.dataLayer.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import im.dlg.sdk.transcription.dataLayer.db.Converters;
import im.dlg.sdk.transcription.dataLayer.network.entity.Translate;

import io.reactivex.Single;

import java.util.concurrent.Callable;

public class TranslateDaoImpl implements TranslateDao {
    private final RoomDatabase __db;
    /**
     * Builds the insert statement and binds url, directionTranslate, code, lang and text to the
     * five placeholders in the order of createQuery's column list.
     */
    private final EntityInsertionAdapter __insertionAdapterOfTranslationEntity;

    public TranslateDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfTranslationEntity = new EntityInsertionAdapter<Translate>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a second insert that conflicts on a key or unique constraint
                // replace the stored row instead of failing.
                return "INSERT OR REPLACE INTO `Translate`(`url`,`directionTranslate`,`code`,`lang`,`text`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Translate value) {
                if (value.getUrl() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUrl());
                }
                if (value.getDirectionTranslate() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDirectionTranslate());
                }
                // code is bound with bindLong and has no null branch, unlike the string columns.
                stmt.bindLong(3, value.getCode());
                if (value.getLang() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getLang());
                }
                // The list is stored as one TEXT value. If the converter returns null, the column
                // gets NULL.
                String _tmp = Converters.listToString(value.getText());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, _tmp);
                }
            }
        };
    }

    @Override
    public void insert(final Translate translation) {
        // If the adapter throws, the transaction is never marked successful, and endTransaction
        // rolls it back.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfTranslationEntity.insert(translation);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public Single<Translate> findByUrlAndDirection(String url, String direction) {
        // The query is bound now but executed only on subscription, and again on every later
        // subscription.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM translate WHERE url=? AND directionTranslate=? LIMIT 1", 2);
        if (url == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, url);
        }
        // A null url or direction binds NULL, and the equality test never matches NULL in SQL, so
        // the Single then fails with EmptyResultSetException.
        if (direction == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, direction);
        }
        return Single.fromCallable(new Callable<Translate>() {
            @Override
            protected void finalize() {
                // The pooled statement is released only when this Callable is garbage-collected,
                // so it stays bound for every subscription until then.
                _statement.release();
            }

            @Override
            public Translate call() throws Exception {
                Cursor _cursor = TranslateDaoImpl.this.__db.query(_statement);
                try {
                    // Indexes are looked up by column name rather than position, since SELECT *
                    // follows the table's column order.
                    int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
                    int _cursorIndexOfDirectionTranslate = _cursor.getColumnIndexOrThrow("directionTranslate");
                    int _cursorIndexOfCode = _cursor.getColumnIndexOrThrow("code");
                    int _cursorIndexOfLang = _cursor.getColumnIndexOrThrow("lang");
                    int _cursorIndexOfText = _cursor.getColumnIndexOrThrow("text");
                    Translate _result = null;
                    if (_cursor.moveToFirst()) {
                        // The stored text string goes back through Converters.stringToList,
                        // reversing the conversion done in bind.
                        _result = new Translate(_cursor.getString(_cursorIndexOfUrl), _cursor.getString(_cursorIndexOfDirectionTranslate), _cursor.getInt(_cursorIndexOfCode), _cursor.getString(_cursorIndexOfLang), Converters.stringToList(_cursor.getString(_cursorIndexOfText)));
                    }
                    if (_result != null) {
                        return _result;
                    }
                    // No row means an error for the subscriber, because a Single cannot emit null.
                    throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                } finally {
                    // The cursor is closed on both the success path and the error path.
                    _cursor.close();
                }
            }
        });
    }
}
