package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;

import java.io.IOException;

/**
 * Message under header 122. Its fields are kept as decoded, since nothing reads them by name.
 */
public class RpcMessage122 extends Response {

    private BserValues values;

    public RpcMessage122() {

    }

    public static RpcMessage122 parse(byte[] data) throws IOException {
        return BserParser.parse(new RpcMessage122(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.values = values;
    }

    @Override
    public int getHeaderKey() {
        return 122;
    }
}
