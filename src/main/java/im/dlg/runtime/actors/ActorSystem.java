package im.dlg.runtime.actors;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes actors by path and keeps the dispatchers (thread pools) they run on. A dispatcher that was
 * not added is made with one thread when an actor first asks for it.
 */
public class ActorSystem {

    static final String DEFAULT_DISPATCHER = "default";

    private static final ActorSystem SYSTEM = new ActorSystem();

    private final HashMap<String, ExecutorService> dispatchers = new HashMap<>();
    private final HashMap<String, ActorRef> actors = new HashMap<>();

    public static ActorSystem system() {
        return SYSTEM;
    }

    private ActorSystem() {
        addDispatcher(DEFAULT_DISPATCHER, 4);
    }

    public synchronized void addDispatcher(String name, int threads) {
        if (dispatchers.containsKey(name)) {
            return;
        }
        dispatchers.put(name, Executors.newFixedThreadPool(threads, r -> {
            Thread t = new Thread(r, "actor-" + name);
            t.setDaemon(true);
            return t;
        }));
    }

    public ActorRef actorOf(String path, ActorCreator creator) {
        return actorOf(Props.create(creator), path);
    }

    /**
     * The actor at path; made from props only if that path has none yet.
     */
    public synchronized ActorRef actorOf(Props props, String path) {
        ActorRef ref = actors.get(path);
        if (ref == null) {
            addDispatcher(props.getDispatcher(), 1);
            ref = new ActorRef(path, props, dispatchers.get(props.getDispatcher()));
            actors.put(path, ref);
        }
        return ref;
    }
}
