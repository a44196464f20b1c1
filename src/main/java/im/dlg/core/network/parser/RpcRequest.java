package im.dlg.core.network.parser;

import im.dlg.runtime.bser.BserObject;

/**
 * Base of every request; T is the response the server answers it with. A subclass reads and
 * writes its fields through read/write and names its header in getTypeId.
 */
public abstract class RpcRequest<T extends RpcResponse> extends BserObject implements ParsedMessage {

    public RpcRequest() {
    }

    public abstract int getTypeId();

    public abstract String getTypeName();
}
