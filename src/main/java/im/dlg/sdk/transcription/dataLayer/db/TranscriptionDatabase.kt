/*
 * Declares the Room database at schema version 1, holding the transcription and translate tables.
 * It registers Converters so list fields are stored as JSON, and it exposes one DAO per table for
 * caching and looking up results.
 */
package im.dlg.sdk.transcription.dataLayer.db

import android.arch.persistence.room.Database
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import im.dlg.sdk.transcription.dataLayer.db.dao.TranscriptionDao
import im.dlg.sdk.transcription.dataLayer.db.dao.TranslateDao
import im.dlg.sdk.transcription.dataLayer.network.entity.Transcription as TranscriptionEntity
import im.dlg.sdk.transcription.dataLayer.network.entity.Translate as TranslationEntity

@Database(entities = [TranscriptionEntity::class, TranslationEntity::class], version = 1)
@TypeConverters(Converters::class)
abstract class TranscriptionDatabase: RoomDatabase() {
    abstract fun transcriptionDao(): TranscriptionDao
    abstract fun translateDao(): TranslateDao
}
