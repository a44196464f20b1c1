/*
 * Parsed from the translate response and cached in the Translate table under URL plus direction;
 * the repository overwrites both key fields, while code, lang and the text pieces come from JSON.
 */
package im.dlg.sdk.transcription.dataLayer.network.entity

import android.arch.persistence.room.Entity

import com.google.gson.annotations.SerializedName

@Entity(primaryKeys = ["url", "directionTranslate"], tableName = "Translate")
data class Translate(var url: String,
                     var directionTranslate: String,
                     @SerializedName("code")
                     val code: Int,
                     @SerializedName("lang")
                     val lang: String,
                     @SerializedName("text")
                     val text: MutableList<String>)
