/*
 * Caches translations in Room. insert replaces any row with the same primary key, and the lookup
 * returns the first row that matches both the URL and the translation direction.
 */
package im.dlg.sdk.transcription.dataLayer.db.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import im.dlg.sdk.transcription.dataLayer.network.entity.Translate as TranslationEntity
import io.reactivex.Single

@Dao
interface TranslateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: TranslationEntity)

    /**
     * If no row matches, Room's Single fails with an EmptyResultSetException instead of emitting a
     * value.
     */
    @Query(value = """SELECT * FROM translate WHERE url=:url AND directionTranslate=:directionTranslate LIMIT 1""")
    fun findByUrlAndDirection(url: String, directionTranslate: String): Single<TranslationEntity>
}
