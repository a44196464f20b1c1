package im.dlg.core.rpc;

import im.dlg.runtime.promise.Promise;

/**
 * The transport to the server: device registration, tunnelled requests and the two update
 * streams.
 */
public interface RpcProvider {

    PeerUpdater createPeerUpdater(UpdateCallback callback, String token);

    Promise<RpcResult> registerDevice();

    Promise<RpcResult> registerDeprecatedDevice(long deviceId, byte[] publicKey);

    Promise<byte[]> sendRequest(byte[] request, String token, int timeoutSec);

    void subscribeSeqUpdates(RpcCallback callback, String token);

    boolean updateEndpoints(String[] endpoints);
}
