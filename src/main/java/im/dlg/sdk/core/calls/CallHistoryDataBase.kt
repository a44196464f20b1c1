/*
 * Room database holding call history items and peers, with peer kinds stored through
 * PeerTypeConverter. The companion builds one database lazily and keeps it for later callers.
 */
package im.dlg.sdk.core.calls

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.content.Context

@Database(entities = [CallHistoryItem::class, Peer::class], version = 1, exportSchema = false)
@TypeConverters(PeerTypeConverter::class)
abstract class CallHistoryDataBase : RoomDatabase() {

    /**
     * Room generates the implementation behind this DAO.
     */
    abstract fun getCallHistoryDao(): CallHistoryDao

    companion object {
        private var instance: CallHistoryDataBase? = null

        fun getDatabase(context: Context): CallHistoryDataBase {
            if (instance == null) {
                synchronized(CallHistoryDataBase::class) {
                    // The application context keeps the cached database from holding an activity
                    // or service context.
                    instance = Room.databaseBuilder(context.applicationContext, CallHistoryDataBase::class.java,
                            "call_history.db").build()
                }
            }

            return instance!!
        }
    }

}
