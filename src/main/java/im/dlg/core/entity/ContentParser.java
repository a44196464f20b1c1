package im.dlg.core.entity;

import im.dlg.core.api.Message;
import im.dlg.core.entity.content.AbsContent;

import java.io.IOException;

/**
 * Reads the content a typing indicator carries: the bytes of a wire message.
 */
public class ContentParser {

    public static AbsContent parse(byte[] data) throws IOException {
        return AbsContent.fromApi(Message.fromBytes(data));
    }
}
