package im.dlg.core.network;

/**
 * A request that got no reply within its timeout.
 */
public class RpcTimeoutException extends RpcException {

    public RpcTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
