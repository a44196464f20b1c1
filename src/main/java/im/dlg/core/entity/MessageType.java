package im.dlg.core.entity;

/**
 * Kind of a chat list entry's last message.
 */
public enum MessageType {

    TEXT,
    SERVICE_CALL_ENDED,
    SERVICE_CALL_MISSED,
    SERVICE_CALL_REJECTED
}
