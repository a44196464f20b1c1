package im.dlg.core.entity;

/**
 * App settings as the call code reads them: the notification mode.
 */
public class AppSettings {

    private final NotificationMode mode;

    public AppSettings(NotificationMode mode) {
        this.mode = mode;
    }

    public NotificationMode getMode() {
        return mode;
    }
}
