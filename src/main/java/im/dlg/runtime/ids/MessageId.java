package im.dlg.runtime.ids;

/**
 * The id of one message.
 */
public class MessageId extends UniqueId {

    public MessageId(byte[] bytes) {
        super(bytes);
    }
}
