package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;

import java.io.IOException;

/**
 * Message under header 249. Its fields are kept as decoded, since nothing reads them by name.
 */
public class RpcMessage249 extends Response {

    private BserValues values;

    public RpcMessage249() {

    }

    public static RpcMessage249 parse(byte[] data) throws IOException {
        return BserParser.parse(new RpcMessage249(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.values = values;
    }

    @Override
    public int getHeaderKey() {
        return 249;
    }
}
