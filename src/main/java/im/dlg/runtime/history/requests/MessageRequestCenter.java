package im.dlg.runtime.history.requests;

import im.dlg.runtime.function.Tuple2;
import im.dlg.runtime.lists.SortedListItem;
import im.dlg.runtime.promise.Promise;
import im.dlg.runtime.storage.engine.ListEngine;

import java.util.List;

/**
 * Loads a chat's stored messages around a date.
 */
public class MessageRequestCenter<T extends SortedListItem> {

    private static final int PAGE_SIZE = 20;

    private final ListEngine<T> engine;

    public MessageRequestCenter(ListEngine<T> engine) {
        this.engine = engine;
    }

    /**
     * First: up to PAGE_SIZE messages at or before date, newest first. Second: up to PAGE_SIZE
     * messages after date, the nearest ones, newest first.
     */
    public Tuple2<Promise<List<T>>, Promise<List<T>>> request(long date) {
        Promise<List<T>> older = new Promise<>(resolver -> engine.loadAfter(date + 1, PAGE_SIZE,
                (list, topKey, bottomKey) -> resolver.resolve(list)));
        Promise<List<T>> newer = new Promise<>(resolver -> engine.loadBefore(date, PAGE_SIZE,
                (list, topKey, bottomKey) -> resolver.resolve(list)));
        return new Tuple2<>(older, newer);
    }
}
