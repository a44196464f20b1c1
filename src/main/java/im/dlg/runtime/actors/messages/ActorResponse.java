package im.dlg.runtime.actors.messages;

/**
 * Base of an actor's answer to an ask.
 */
public class ActorResponse {
}
