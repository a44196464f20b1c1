package im.dlg.core;

/**
 * Where an auth step leaves the user: still at the start (a credential is asked for), a password
 * to give, or signed in.
 */
public enum AuthResult {
    AUTH_START,
    PASSWORD_VALIDATION,
    LOGGED_IN
}
