package im.dlg.core.providers;

/**
 * What the platform gives the core: storage for the client's own settings (the device's auth
 * token and ids among them), kept across starts.
 */
public interface CoreProvider {

    PreferencesStorage getPreferences();
}
