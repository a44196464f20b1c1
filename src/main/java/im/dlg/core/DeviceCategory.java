package im.dlg.core;

/**
 * The kind of device, reported with the online state.
 */
public enum DeviceCategory {
    MOBILE,
    TABLET,
    DESKTOP;

    /**
     * The name sent to the server: "mobile", "tablet" or "desktop".
     */
    public String getValue() {
        return name().toLowerCase();
    }
}
