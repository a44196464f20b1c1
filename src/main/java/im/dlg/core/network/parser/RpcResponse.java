package im.dlg.core.network.parser;

/**
 * What an RpcRequest is answered with.
 */
public interface RpcResponse {
}
