package im.dlg.runtime.actors.messages;

/**
 * Base of a message sent between actors.
 */
public class ActorMessage {
}
