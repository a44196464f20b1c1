package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;

import java.io.IOException;

/**
 * Message under header 2628. Its fields are kept as decoded, since nothing reads them by name.
 */
public class RpcMessage2628 extends Response {

    private BserValues values;

    public RpcMessage2628() {

    }

    public static RpcMessage2628 parse(byte[] data) throws IOException {
        return BserParser.parse(new RpcMessage2628(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.values = values;
    }

    @Override
    public int getHeaderKey() {
        return 2628;
    }
}
