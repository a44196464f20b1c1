package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;

import java.io.IOException;

/**
 * Message under header 87. Its fields are kept as decoded, since nothing reads them by name.
 */
public class RpcMessage87 extends Response {

    private BserValues values;

    public RpcMessage87() {

    }

    public static RpcMessage87 parse(byte[] data) throws IOException {
        return BserParser.parse(new RpcMessage87(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.values = values;
    }

    @Override
    public int getHeaderKey() {
        return 87;
    }
}
