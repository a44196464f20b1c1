/*
 * Stores List<String> columns as JSON text for Room and reads them back, using a Gson instance
 * injected through Koin. This lets an entity's list fields sit in one text column.
 */
package im.dlg.sdk.transcription.dataLayer.db

import android.arch.persistence.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import java.util.Collections

object Converters: KoinComponent {
    val gson: Gson by inject()

    @TypeConverter
    @JvmStatic
    fun stringToList(data: String?): List<String> {
        // A null column reads back as an empty list, not null.
        return if (data == null) {
            Collections.emptyList()
        } else {
            val listType = object : TypeToken<List<String>>() {

            }.type
            gson.fromJson(data, listType)
        }
    }

    @TypeConverter
    @JvmStatic
    fun listToString(someObjects: List<String>): String {
        return gson.toJson(someObjects)
    }
}
