package im.dlg.core;

/**
 * The platform the client runs on, sent with the device's data.
 */
public enum PlatformType {
    ANDROID
}
