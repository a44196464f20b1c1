package im.dlg.core.network.parser;

import java.io.IOException;

/**
 * Turns a header and its payload into a message object.
 */
public abstract class BaseParser {

    public BaseParser() {
    }

    public abstract Object parse(int header, byte[] content) throws IOException;
}
