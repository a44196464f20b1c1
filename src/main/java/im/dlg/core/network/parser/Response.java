package im.dlg.core.network.parser;

import im.dlg.runtime.bser.BserObject;

/**
 * Base of every response. A subclass names its header either as getTypeId (with read/write) or as
 * getHeaderKey (with parse/serialize); each name answers with the other, so both work on either
 * kind. BserObject already joins read/write to parse/serialize the same way.
 */
public abstract class Response extends BserObject implements ParsedMessage, RpcResponse {

    public Response() {
    }

    public int getTypeId() {
        return getHeaderKey();
    }

    public int getHeaderKey() {
        return getTypeId();
    }
}
