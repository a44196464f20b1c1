/*
 * ActorRef calls create whenever its actor has not been made yet, right before handling a message.
 * It then binds and starts the actor it gets back.
 */
package im.dlg.runtime.actors;

public interface ActorCreator {

    Actor create();
}
