package im.dlg.core.events;

import im.dlg.runtime.eventbus.Event;

/**
 * The app came to the foreground (visible) or left it.
 */
public class AppVisibleEvent extends Event {

    public static final String EVENT = "app_visible_changed";

    private final boolean visible;

    public AppVisibleEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String getType() {
        return EVENT;
    }
}
