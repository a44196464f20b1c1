/*
 * Caches transcriptions in Room. insert replaces any row with the same primary key, and the lookup
 * returns the first row that matches both the URL and the origin locale.
 */
package im.dlg.sdk.transcription.dataLayer.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import im.dlg.sdk.transcription.dataLayer.network.entity.Transcription as TranscriptionEntity
import io.reactivex.Single

@Dao
interface TranscriptionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: TranscriptionEntity)

    /**
     * If no row matches, Room's Single fails with an EmptyResultSetException instead of emitting a
     * value.
     */
    @Query(value = """SELECT * FROM transcription WHERE url=:url AND originLocale=:originLocale LIMIT 1""")
    fun findByUrlAndOriginLocale(url: String, originLocale: String): Single<TranscriptionEntity>
}
