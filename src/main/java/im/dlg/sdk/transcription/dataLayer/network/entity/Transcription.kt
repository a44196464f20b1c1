/*
 * Parsed from the recognize response and stored in the Transcription table, keyed by URL plus
 * locale; the repository fills url and originLocale itself.
 */
package im.dlg.sdk.transcription.dataLayer.network.entity

import android.arch.persistence.room.Entity

import com.google.gson.annotations.SerializedName

@Entity(primaryKeys = ["url", "originLocale"], tableName = "Transcription")
data class Transcription(var url: String,
                         var originLocale: String,
                         @SerializedName("transcription")
                         var transcriptionText: String)
