package im.dlg.core.rpc.exceptions;

/**
 * A failed call with the transport's status code.
 */
public class RpcCodeException extends Exception {

    private final int code;

    public RpcCodeException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
