package im.dlg.core.network;

/**
 * Gets the outcome of one request sent through ApiClient: the response, or the error.
 */
public interface RpcCallback<T> {

    void onResponse(T response);

    void onError(RpcException e);
}
