package im.dlg.core.entity;

/**
 * Sex given at sign-up.
 */
public enum Sex {

    UNKNOWN
}
