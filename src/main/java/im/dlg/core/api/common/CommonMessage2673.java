package im.dlg.core.api.common;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;

import java.io.IOException;

/**
 * Message under header 2673. Its fields are kept as decoded, since nothing reads them by name.
 */
public class CommonMessage2673 extends Response {

    private BserValues values;

    public CommonMessage2673() {

    }

    public static CommonMessage2673 parse(byte[] data) throws IOException {
        return BserParser.parse(new CommonMessage2673(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.values = values;
    }

    @Override
    public int getHeaderKey() {
        return 2673;
    }
}
