package im.dlg.core.api.common;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;

import java.io.IOException;

/**
 * Message under header 73. Its fields are kept as decoded, since nothing reads them by name.
 */
public class CommonMessage73 extends Response {

    private BserValues values;

    public CommonMessage73() {

    }

    public static CommonMessage73 parse(byte[] data) throws IOException {
        return BserParser.parse(new CommonMessage73(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.values = values;
    }

    @Override
    public int getHeaderKey() {
        return 73;
    }
}
