/*
 * Backs the core's PreferencesStorage with one private SharedPreferences file. Every getter
 * returns the stored value, or else the given default, which is null for bytes and strings. Every
 * writer commits through apply.
 */
package im.dlg.sdk.core

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import im.dlg.core.providers.CoreProvider
import im.dlg.core.providers.PreferencesStorage

/**
 * The client's settings kept in the app's private SharedPreferences file "dialog_core".
 */
class AndroidCoreProvider(context: Context) : CoreProvider {

    private val preferences = AndroidPreferences(context.getSharedPreferences("dialog_core", Context.MODE_PRIVATE))

    override fun getPreferences(): PreferencesStorage = preferences

    private class AndroidPreferences(private val prefs: SharedPreferences) : PreferencesStorage {

        /**
         * apply makes the value visible to readers at once and writes the file in the background,
         * without reporting whether the write succeeded.
         */
        override fun putLong(key: String, v: Long) = prefs.edit().putLong(key, v).apply()

        override fun getLong(key: String, def: Long): Long = prefs.getLong(key, def)

        override fun putInt(key: String, v: Int) = prefs.edit().putInt(key, v).apply()

        override fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)

        override fun putBool(key: String, v: Boolean) = prefs.edit().putBoolean(key, v).apply()

        override fun getBool(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

        /** Stored as Base64 text; null removes the key. */
        override fun putBytes(key: String, v: ByteArray?) {
            if (v == null) {
                prefs.edit().remove(key).apply()
            } else {
                prefs.edit().putString(key, Base64.encodeToString(v, Base64.NO_WRAP)).apply()
            }
        }

        /**
         * Decoded with the same NO_WRAP flag that putBytes writes with; an absent key gives null.
         */
        override fun getBytes(key: String): ByteArray? = prefs.getString(key, null)?.let { Base64.decode(it, Base64.NO_WRAP) }

        /**
         * A null value removes the key, which is how SharedPreferences treats putString with null.
         */
        override fun putString(key: String, v: String?) = prefs.edit().putString(key, v).apply()

        override fun getString(key: String): String? = prefs.getString(key, null)

        override fun clear() = prefs.edit().clear().apply()
    }
}
