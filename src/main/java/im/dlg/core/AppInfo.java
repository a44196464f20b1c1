package im.dlg.core;

import java.util.ArrayList;
import java.util.List;

/**
 * What the client tells about itself: platform, device and app names, version, the user's
 * locales and time zone, and a key naming this install on this device.
 */
public class AppInfo {

    private final PlatformType platformType;
    private final String deviceTitle;
    private final String appName;
    private final String deviceName;
    private final String version;
    private final List<String> locales;
    private final String timeZone;
    private final String deviceKey;

    public AppInfo(PlatformType platformType, String deviceTitle, String appName, String deviceName,
                   String version, List<String> locales, String timeZone, String deviceKey) {
        this.platformType = platformType;
        this.deviceTitle = deviceTitle;
        this.appName = appName;
        this.deviceName = deviceName;
        this.version = version;
        this.locales = new ArrayList<>(locales);
        this.timeZone = timeZone;
        this.deviceKey = deviceKey;
    }

    public PlatformType getPlatformType() {
        return platformType;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    public String getAppName() {
        return appName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * The app and the SDK are one build, so both versions are the one given.
     */
    public String getAppVersion() {
        return version;
    }

    public String getSdkVersion() {
        return version;
    }

    public List<String> getLocales() {
        return locales;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getDeviceKey() {
        return deviceKey;
    }
}
