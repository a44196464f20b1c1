package im.dlg.core.rpc;

/**
 * A device registration: the token to send with requests and the server's public key.
 */
public class RpcResult {

    private final String token;
    private final byte[] serverPk;

    public RpcResult(String token, byte[] serverPk) {
        this.token = token;
        this.serverPk = serverPk;
    }

    public String getToken() {
        return this.token;
    }

    public byte[] getServerPk() {
        return this.serverPk;
    }
}
