package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;

import java.io.IOException;

/**
 * Message under header 214. Its fields are kept as decoded, since nothing reads them by name.
 */
public class RpcMessage214 extends Response {

    private BserValues values;

    public RpcMessage214() {

    }

    public static RpcMessage214 parse(byte[] data) throws IOException {
        return BserParser.parse(new RpcMessage214(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.values = values;
    }

    @Override
    public int getHeaderKey() {
        return 214;
    }
}
