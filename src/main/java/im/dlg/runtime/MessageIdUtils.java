/*
 * Turns raw bytes into a MessageId by handing them to its constructor.
 */
package im.dlg.runtime;

import im.dlg.runtime.ids.MessageId;

public class MessageIdUtils {

    public static MessageId fromBytes(byte[] data) {
        return new MessageId(data);
    }
}
