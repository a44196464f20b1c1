/*
 * Room access methods for the callHistory table, used through CallHistoryDataBase.
 */
package im.dlg.sdk.core.calls

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query

@Dao
interface CallHistoryDao {

    /**
     * LiveData re-emits the whole list whenever the table changes.
     */
    @Query("SELECT * from callHistory ORDER BY callDate DESC")
    fun getAll(): LiveData<List<CallHistoryItem>>

    /**
     * A row whose id already exists is overwritten.
     */
    @Insert(onConflict = REPLACE)
    fun insert(items: List<CallHistoryItem>)

    @Query("DELETE from callHistory")
    fun deleteAll()

    @Delete
    fun delete(items: List<CallHistoryItem>)
}
