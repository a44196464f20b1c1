package im.dlg.runtime.eventbus;

/**
 * Something that happened, sent through the event bus to the subscribers of its type.
 */
public abstract class Event {

    public abstract String getType();
}
