package im.dlg.core.network;

/**
 * The kind of connection the device has now.
 */
public enum NetworkType {
    NO_CONNECTION,
    WI_FI,
    MOBILE,
    UNKNOWN
}
