package im.dlg.core.providers;

/**
 * Small named values kept across starts. A getter of a key never written returns the default, or
 * null for the object types.
 */
public interface PreferencesStorage {

    void putLong(String key, long v);

    long getLong(String key, long def);

    void putInt(String key, int v);

    int getInt(String key, int def);

    void putBool(String key, boolean v);

    boolean getBool(String key, boolean def);

    void putBytes(String key, byte[] v);

    byte[] getBytes(String key);

    void putString(String key, String v);

    String getString(String key);

    void clear();
}
