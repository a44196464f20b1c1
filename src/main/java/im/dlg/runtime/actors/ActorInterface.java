package im.dlg.runtime.actors;

import im.dlg.runtime.actors.ask.AskMessage;
import im.dlg.runtime.promise.Promise;

/**
 * A typed front for one actor: subclasses turn method calls into sends and asks.
 */
public abstract class ActorInterface {

    private ActorRef dest;

    protected void setDestination(ActorRef dest) {
        this.dest = dest;
    }

    public ActorRef getDest() {
        return dest;
    }

    protected void send(Object message) {
        dest.send(message);
    }

    protected <T> Promise<T> ask(AskMessage<T> message) {
        return dest.ask(message);
    }
}
