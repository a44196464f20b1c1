package im.dlg.core.rpc;

/**
 * Receives the sequence update stream: one encoded update per onResult.
 */
public interface RpcCallback {

    void onResult(byte[] data);

    void onError(Exception e);

    void onComplete();
}
