package im.dlg.core.modules.messages.history;

import im.dlg.runtime.actors.ActorInterface;
import im.dlg.runtime.actors.ActorRef;
import im.dlg.runtime.promise.Promise;

/**
 * The typed front of one chat's ChatHistoryActor. Each load resolves with the rid the next load
 * of the same direction should start from.
 */
public class HistoryActorRef extends ActorInterface {

    public HistoryActorRef(ActorRef dest) {
        setDestination(dest);
    }

    /**
     * Loads up to limit messages older than the message rid.
     */
    public Promise<Long> loadNext(long rid, int limit) {
        return ask(new ChatHistoryActor.LoadNext(rid, limit));
    }

    /**
     * Loads up to limit messages newer than the message rid.
     */
    public Promise<Long> loadPrevious(long rid, int limit) {
        return ask(new ChatHistoryActor.LoadPrevious(rid, limit));
    }

    /**
     * Loads up to limit messages on each side of the message rid.
     */
    public Promise<Long> loadAround(long rid, int limit) {
        return ask(new ChatHistoryActor.LoadAround(rid, limit));
    }

    /**
     * Loads the newest page once; later calls do nothing.
     */
    public void load() {
        send(new ChatHistoryActor.Load());
    }
}
