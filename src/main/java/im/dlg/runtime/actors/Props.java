/*
 * Holds an actor's creator and the name of the dispatcher it runs on. Instances never change, so
 * each variation is a new Props.
 */
package im.dlg.runtime.actors;

/**
 * How to make an actor and on which dispatcher it runs.
 */
public class Props {

    private final ActorCreator creator;
    private final String dispatcher;

    private Props(ActorCreator creator, String dispatcher) {
        this.creator = creator;
        this.dispatcher = dispatcher;
    }

    public static Props create(ActorCreator creator) {
        // Uses the default dispatcher, which ActorSystem sets up with four threads.
        return new Props(creator, ActorSystem.DEFAULT_DISPATCHER);
    }

    public Props withDispatcher(String dispatcher) {
        // Returns a copy with the same creator. ActorSystem makes a named dispatcher with one
        // thread if it was not added before.
        return new Props(creator, dispatcher);
    }

    ActorCreator getCreator() {
        return creator;
    }

    String getDispatcher() {
        return dispatcher;
    }
}
