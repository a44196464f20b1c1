/*
 * Keeps PreferencesStorage in one HashMap per instance, so clients given separate instances share
 * no state. A value must be read back with the getter of the type it was stored as, or the cast
 * throws. Only missing keys return the default.
 */
package im.dlg.core;

import im.dlg.core.providers.PreferencesStorage;

import java.util.HashMap;

/**
 * The core's preferences kept in a map, for tests that start more than one client in one process.
 */
public class MapPreferences implements PreferencesStorage {
    /**
     * Package-visible, so tests in this package can inspect the stored entries directly.
     */
    final HashMap<String, Object> map = new HashMap<>();

    public void putLong(String key, long v) { map.put(key, v); }
    public long getLong(String key, long def) { return map.containsKey(key) ? (Long) map.get(key) : def; }
    public void putInt(String key, int v) { map.put(key, v); }
    public int getInt(String key, int def) { return map.containsKey(key) ? (Integer) map.get(key) : def; }
    public void putBool(String key, boolean v) { map.put(key, v); }
    public boolean getBool(String key, boolean def) { return map.containsKey(key) ? (Boolean) map.get(key) : def; }
    public void putBytes(String key, byte[] v) { map.put(key, v); }
    public byte[] getBytes(String key) { return (byte[]) map.get(key); }
    /**
     * A null string removes the key, so getString then returns null.
     */
    public void putString(String key, String v) { if (v == null) map.remove(key); else map.put(key, v); }
    public String getString(String key) { return (String) map.get(key); }
    public void clear() { map.clear(); }
}
