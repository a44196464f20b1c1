package im.dlg.core.events;

import im.dlg.runtime.eventbus.Event;

/**
 * A setting of the user changed; getKey names it.
 */
public class SettingsChangedEvent extends Event {

    public static final String EVENT = "settings_changed";

    private final String key;

    public SettingsChangedEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String getType() {
        return EVENT;
    }
}
