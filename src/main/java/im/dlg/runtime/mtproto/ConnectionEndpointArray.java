package im.dlg.runtime.mtproto;

/**
 * Holds the errors of parsing connection endpoints.
 */
public class ConnectionEndpointArray {

    public static class InvalidSchemeException extends Exception {

        public InvalidSchemeException(String message) {
            super(message);
        }
    }
}
