package im.dlg.core.events;

import im.dlg.core.entity.Message;
import im.dlg.runtime.eventbus.Event;

/**
 * A message became the last one of its chat (posted in embedded mode).
 */
public class MessageEvent extends Event {

    public static final String EVENT = "message";

    private final Message message;

    public MessageEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    @Override
    public String getType() {
        return EVENT;
    }
}
