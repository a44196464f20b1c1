package im.dlg.core.modules.settings;

import im.dlg.core.entity.Peer;
import im.dlg.core.events.SettingsChangedEvent;
import im.dlg.core.modules.ModuleContext;

/**
 * The user's settings, kept in the client's preferences under "settings." + key. A change is
 * posted as a "settings_changed" event.
 */
public class SettingsModule {

    private static final String PREFIX = "settings.";

    private final ModuleContext context;

    public SettingsModule(ModuleContext context) {
        this.context = context;
    }

    public void setStringValue(String key, String value) {
        context.getPreferences().putString(PREFIX + key, value);
        context.getEvents().post(new SettingsChangedEvent(key));
    }

    public String getStringValue(String key, String def) {
        String value = context.getPreferences().getString(PREFIX + key);
        return value != null ? value : def;
    }

    public void setBooleanValue(String key, boolean value) {
        context.getPreferences().putBool(PREFIX + key, value);
        context.getEvents().post(new SettingsChangedEvent(key));
    }

    public boolean getBooleanValue(String key, boolean def) {
        return context.getPreferences().getBool(PREFIX + key, def);
    }

    /**
     * The key of a chat's settings: type and id, as "private_12" or "group_7".
     */
    public String getChatKey(Peer peer) {
        return peer.getPeerType().name().toLowerCase() + "_" + peer.getPeerId();
    }
}
