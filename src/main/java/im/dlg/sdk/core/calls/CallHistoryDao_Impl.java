/*
 * Stores call history rows in the callHistory table of a Room database and reads them back as
 * LiveData. Each insert and delete runs in one transaction. Writing flattens each item's optional
 * initiator and recipient peers into three columns apiece and its nullable booleans into 1, 0 or
 * NULL; reading reverses both mappings. getAll returns the list with the newest call first and
 * recomputes it whenever the table is written, because an invalidation observer on callHistory
 * triggers a fresh query.
 */
package im.dlg.sdk.core.calls;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CallHistoryDao_Impl implements CallHistoryDao  {
    private final RoomDatabase database;

    /**
     * Writes each item with INSERT OR REPLACE, so an item whose id is already stored replaces that
     * row instead of failing.
     */
    private final EntityInsertionAdapter insertAdapter;

    /**
     * Deletes rows by id only; no other field of the item is compared.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * One DELETE statement shared by deleteAll calls, acquired and released around each use.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Maps a peer's type to the integer kept in the *_type columns, and back again.
     */
    private final PeerTypeConverter typeConverter = new PeerTypeConverter();

    public CallHistoryDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<CallHistoryItem>(database) {
            @Override
            public String createQuery() {
                // Thirteen placeholders, whose order matches the bind indexes below: the item's
                // own fields first, then three columns for the initiator and three for the
                // recipient.
                return "INSERT OR REPLACE INTO `callHistory`(`id`,`callDate`,`duration`,`answered`,`finished`,`displayName`,`rejected`,`initiator_peerId`,`initiator_type`,`initiator_stringId`,`recipient_peerId`,`recipient_type`,`recipient_stringId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CallHistoryItem value) {
                // id and callDate are primitive longs and always bound; every other column may be
                // bound as NULL.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCallDate());
                if (value.getDuration() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, value.getDuration());
                }
                // Nullable booleans keep three states: true is stored as 1, false as 0 and null as
                // NULL, so an unknown value stays distinct from a false one.
                final Integer _tmp;
                if (value.getAnswered() == null) {
                    _tmp = null;
                } else {
                    _tmp = value.getAnswered() ? 1 : 0;
                }
                if (_tmp == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindLong(4, _tmp);
                }
                final Integer _tmp_1;
                if (value.getFinished() == null) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = value.getFinished() ? 1 : 0;
                }
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }
                if (value.getDisplayName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDisplayName());
                }
                 final Integer _tmp_2 = value.getRejected() == null ? null : value.getRejected() ? 1 : 0;
                if (_tmp_2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, _tmp_2);
                }
                // A null initiator writes NULL into all three of its columns, the only pattern
                // getAll reads back as a null peer.
                final Peer _tmpInitiator = value.getInitiator();
                if (_tmpInitiator != null) {
                    stmt.bindLong(8, _tmpInitiator.getPeerId());
                    stmt.bindLong(9, typeConverter.fromPeerType(_tmpInitiator.getType()));
                    // A present peer may still lack a string id; that column alone is NULL then.
                    if (_tmpInitiator.getStringId() == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, _tmpInitiator.getStringId());
                    }
                } else {
                    stmt.bindNull(8);
                    stmt.bindNull(9);
                    stmt.bindNull(10);
                }
                // The recipient fills columns 11 to 13 under the same rules as the initiator.
                final Peer _tmpRecipient = value.getRecipient();
                if (_tmpRecipient != null) {
                    stmt.bindLong(11, _tmpRecipient.getPeerId());
                    stmt.bindLong(12, typeConverter.fromPeerType(_tmpRecipient.getType()));
                    if (_tmpRecipient.getStringId() == null) {
                        stmt.bindNull(13);
                    } else {
                        stmt.bindString(13, _tmpRecipient.getStringId());
                    }
                } else {
                    stmt.bindNull(11);
                    stmt.bindNull(12);
                    stmt.bindNull(13);
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<CallHistoryItem>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `callHistory` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CallHistoryItem value) {
                // Only the id is bound; an item whose id is not in the table deletes nothing.
                stmt.bindLong(1, value.getId());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE from callHistory";
                return _query;
            }
        };
    }

    @Override
    public void insert(List<CallHistoryItem> calls) {
        // The whole list is written in one transaction: if any row throws, endTransaction runs
        // without setTransactionSuccessful and none of the rows are kept.
        database.beginTransaction();
        try {
            insertAdapter.insert(calls);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(List<CallHistoryItem> calls) {
        database.beginTransaction();
        try {
            // handleMultiple binds and runs the delete statement once per item inside the
            // transaction, so a failure part way leaves all rows in place.
            deleteAdapter.handleMultiple(calls);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction and released in finally, so it goes
        // back for reuse even when the delete fails.
        final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(stmt);
        }
    }

    @Override
    public LiveData<List<CallHistoryItem>> getAll() {
        // Sorted by callDate descending, so the most recent call comes first; the query takes no
        // arguments, hence the 0 passed to acquire.
        final String _sql = "SELECT * from callHistory ORDER BY callDate DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // ComputableLiveData runs compute when the LiveData becomes active and again after each
        // invalidate, and publishes each new list to its observers.
        return new ComputableLiveData<List<CallHistoryItem>>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected List<CallHistoryItem> compute() {
                // The table observer is created and registered on the first compute only; the
                // tracker holds it weakly, so this field is what keeps it alive for as long as the
                // LiveData lives.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("callHistory") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Any write to callHistory marks the data stale, which makes compute
                            // run again and read the list afresh.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                // The cursor is closed in finally, whether the mapping succeeds or throws.
                final Cursor _cursor = database.query(_statement);
                try {
                    // Column positions are looked up by name once per query; a missing column
                    // throws rather than reading the wrong field.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfCallDate = _cursor.getColumnIndexOrThrow("callDate");
                    final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
                    final int _cursorIndexOfAnswered = _cursor.getColumnIndexOrThrow("answered");
                    final int _cursorIndexOfFinished = _cursor.getColumnIndexOrThrow("finished");
                    final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
                    final int _cursorIndexOfRejected = _cursor.getColumnIndexOrThrow("rejected");
                    final int _cursorIndexOfPeerId = _cursor.getColumnIndexOrThrow("initiator_peerId");
                    final int _cursorIndexOfKind = _cursor.getColumnIndexOrThrow("initiator_type");
                    final int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("initiator_stringId");
                    final int _cursorIndexOfPeerId_1 = _cursor.getColumnIndexOrThrow("recipient_peerId");
                    final int _cursorIndexOfKind_1 = _cursor.getColumnIndexOrThrow("recipient_type");
                    final int _cursorIndexOfScope_1 = _cursor.getColumnIndexOrThrow("recipient_stringId");
                    // Sized to the row count, so the list does not grow while it fills.
                    final List<CallHistoryItem> _result = new ArrayList<CallHistoryItem>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final CallHistoryItem _item;
                        final long _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final long _tmpCallDate;
                        _tmpCallDate = _cursor.getLong(_cursorIndexOfCallDate);
                        final Long _tmpDuration;
                        if (_cursor.isNull(_cursorIndexOfDuration)) {
                            _tmpDuration = null;
                        } else {
                            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                        }
                        final Boolean _tmpAnswered;
                        final Integer _tmp;
                        // Reverses the write mapping: NULL gives null, 0 gives false and any other
                        // integer, such as 1 or 2, gives true.
                        if (_cursor.isNull(_cursorIndexOfAnswered)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfAnswered);
                        }
                        _tmpAnswered = _tmp == null ? null : _tmp != 0;
                        final Boolean _tmpFinished;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfFinished)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfFinished);
                        }
                        _tmpFinished = _tmp_1 == null ? null : _tmp_1 != 0;
                        final String _tmpDisplayName;
                        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                        final Boolean _tmpRejected;
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfRejected)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfRejected);
                        }
                        _tmpRejected = _tmp_2 == null ? null : _tmp_2 != 0;
                        final Peer _tmpInitiator;
                        // The initiator is null only when all three of its columns are NULL; if
                        // any one holds a value, a Peer is built from all three, and its string id
                        // may be null.
                        if (_cursor.isNull(_cursorIndexOfPeerId) && _cursor.isNull(_cursorIndexOfKind) && _cursor.isNull(_cursorIndexOfScope)) {
                            _tmpInitiator = null;
                        } else {
                            final long _tmpPeerId;
                            _tmpPeerId = _cursor.getLong(_cursorIndexOfPeerId);
                            final CallPeerKind _tmpKind;
                            final int _tmp_3;
                            _tmp_3 = _cursor.getInt(_cursorIndexOfKind);
                            _tmpKind = typeConverter.toPeerType(_tmp_3);
                            final String _tmpScope;
                            _tmpScope = _cursor.getString(_cursorIndexOfScope);
                            _tmpInitiator = new Peer(_tmpPeerId, _tmpKind, _tmpScope);
                        }
                        final Peer _tmpRecipient;
                        // The recipient is read from its own three columns under the same all-NULL
                        // rule.
                        if (_cursor.isNull(_cursorIndexOfPeerId_1) && _cursor.isNull(_cursorIndexOfKind_1) && _cursor.isNull(_cursorIndexOfScope_1)) {
                            _tmpRecipient = null;
                        } else {
                            final long _tmpPeerId_1;
                            _tmpPeerId_1 = _cursor.getLong(_cursorIndexOfPeerId_1);
                            final CallPeerKind _tmpKind_1;
                            final int _tmp_4;
                            _tmp_4 = _cursor.getInt(_cursorIndexOfKind_1);
                            _tmpKind_1 = typeConverter.toPeerType(_tmp_4);
                            final String _tmpScope_1;
                            _tmpScope_1 = _cursor.getString(_cursorIndexOfScope_1);
                            _tmpRecipient = new Peer(_tmpPeerId_1, _tmpKind_1, _tmpScope_1);
                        }
                        // The constructor takes the peers right after id rather than in column
                        // order: id, initiator, recipient, callDate, duration, answered, finished,
                        // displayName, rejected.
                        _item = new CallHistoryItem(_tmpId, _tmpInitiator, _tmpRecipient, _tmpCallDate, _tmpDuration, _tmpAnswered, _tmpFinished, _tmpDisplayName, _tmpRejected);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }

        }.getLiveData();
    }
}
