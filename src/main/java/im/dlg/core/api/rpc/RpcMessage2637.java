package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;

import java.io.IOException;

/**
 * Message under header 2637. Its fields are kept as decoded, since nothing reads them by name.
 */
public class RpcMessage2637 extends Response {

    private BserValues values;

    public RpcMessage2637() {

    }

    public static RpcMessage2637 parse(byte[] data) throws IOException {
        return BserParser.parse(new RpcMessage2637(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.values = values;
    }

    @Override
    public int getHeaderKey() {
        return 2637;
    }
}
