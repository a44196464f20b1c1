package im.dlg.runtime.actors;

import im.dlg.runtime.promise.Promise;

/**
 * Handles the messages sent to its ActorRef, one at a time, on its dispatcher's threads.
 */
public class Actor {

    private ActorRef self;

    void bind(ActorRef self) {
        this.self = self;
    }

    public ActorRef self() {
        return self;
    }

    /**
     * Called on the actor's thread before its first message.
     */
    public void preStart() {
    }

    /**
     * A message this actor does not know is dropped.
     */
    public void onReceive(Object message) {
    }

    /**
     * Answers an ask; the ask is resolved with the returned promise's outcome.
     */
    public Promise onAsk(Object message) throws Exception {
        throw new IllegalArgumentException("Unknown ask " + message + " for " + self.getPath());
    }
}
