package im.dlg.core.entity;

/**
 * How a started sign-in goes on.
 */
public enum AuthMode {

    OTP
}
