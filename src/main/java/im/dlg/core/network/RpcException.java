package im.dlg.core.network;

/**
 * A request that failed: the server refused it, or the transport or the reply was broken.
 */
public class RpcException extends Exception {

    public RpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
