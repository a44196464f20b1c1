package im.dlg.runtime.collections.display;

import im.dlg.runtime.MainThread;
import im.dlg.runtime.function.Tuple2;
import im.dlg.runtime.generic.mvvm.ChangeList;
import im.dlg.runtime.generic.mvvm.changes.ListChanges;
import im.dlg.runtime.lists.SortedListItem;
import im.dlg.runtime.promise.Promise;
import im.dlg.runtime.storage.KeyValueItem;
import im.dlg.runtime.storage.engine.ListEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The items a screen shows, in order, with listeners that hear each change. When made over a
 * ListEngine, loadAround loads the engine's items next to the shown ones.
 */
public class DisplayList<T> {

    /**
     * How many items loadAround loads on each side.
     */
    protected static final int PAGE_SIZE = 20;

    /**
     * How near to an end of the shown items a position must be for loadAround to load there.
     */
    private static final int EDGE = 5;

    protected final ListEngine<T> engine;
    private final List<T> items = new ArrayList<>();
    private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();
    private final List<ChangeListener<T>> changeListeners = new CopyOnWriteArrayList<>();
    private Comparator<T> order;

    public DisplayList() {
        this(null);
    }

    public DisplayList(ListEngine<T> engine) {
        this.engine = engine;
    }

    public synchronized int getSize() {
        return items.size();
    }

    public synchronized T getItem(int index) {
        return items.get(index);
    }

    /**
     * Shows exactly list, in its order.
     */
    public void update(List<T> list) {
        apply(ListChanges.replace(list), true);
    }

    public void clear() {
        apply(ListChanges.<T>clear(), true);
    }

    public void addListener(Listener<T> listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener<T> listener) {
        listeners.remove(listener);
    }

    public void addChangeListener(ChangeListener<T> listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener<T> listener) {
        changeListeners.remove(listener);
    }

    /**
     * For a screen showing count items, position being bound, last the bottom and first the top
     * shown item: the engine's items below last when position is near the bottom, and those above
     * first when it is near the top. A side not near, or a list without engine, gets an empty list.
     * The loaded pages resolve on the main thread, where the screen takes them in.
     */
    public Tuple2<Promise<List<T>>, Promise<List<T>>> loadAround(int position, int count, T last, T first) {
        Promise<List<T>> below = Promise.success(new ArrayList<T>());
        Promise<List<T>> above = Promise.success(new ArrayList<T>());
        if (engine != null && position >= count - EDGE && last instanceof SortedListItem) {
            long key = ((SortedListItem) last).sortKey();
            below = new Promise<>(resolver -> engine.loadAfter(key, PAGE_SIZE,
                    (list, topKey, bottomKey) -> MainThread.post(() -> resolver.resolve(list))));
        }
        if (engine != null && position < EDGE && first instanceof SortedListItem) {
            long key = ((SortedListItem) first).sortKey();
            above = new Promise<>(resolver -> engine.loadBefore(key, PAGE_SIZE,
                    (list, topKey, bottomKey) -> MainThread.post(() -> resolver.resolve(list))));
        }
        return new Tuple2<>(below, above);
    }

    /**
     * Sets the order items are kept in after an ADD change; null keeps them in arrival order.
     */
    protected void setOrder(Comparator<T> order) {
        this.order = order;
    }

    /**
     * Applies change and, if notify, tells the listeners. ADD and REMOVE find items by their
     * engine id, so they come only for KeyValueItems.
     */
    protected void apply(ChangeList<T> change, boolean notify) {
        synchronized (this) {
            switch (change.getKind()) {
                case REPLACE:
                    items.clear();
                    items.addAll(change.getItems());
                    break;
                case ADD:
                    for (T item : change.getItems()) {
                        removeById(((KeyValueItem) item).getEngineId());
                        items.add(item);
                    }
                    if (order != null) {
                        Collections.sort(items, order);
                    }
                    break;
                case REMOVE:
                    for (long id : change.getIds()) {
                        removeById(id);
                    }
                    break;
                case CLEAR:
                    items.clear();
                    break;
            }
        }
        if (!notify) {
            return;
        }
        for (Listener<T> listener : listeners) {
            switch (change.getKind()) {
                case REPLACE:
                    listener.onCleared();
                    listener.onItemsAdded(change.getItems());
                    break;
                case ADD:
                    listener.onItemsAdded(change.getItems());
                    break;
                case REMOVE:
                    listener.onItemsRemoved(change.getIds());
                    break;
                case CLEAR:
                    listener.onCleared();
                    break;
            }
        }
        for (ChangeListener<T> listener : changeListeners) {
            listener.onCollectionChanged(change);
        }
    }

    private void removeById(long id) {
        Iterator<T> it = items.iterator();
        while (it.hasNext()) {
            if (((KeyValueItem) it.next()).getEngineId() == id) {
                it.remove();
            }
        }
    }

    /**
     * Hears the changes of the shown items; by default each one is passed on to onChanged.
     */
    public interface Listener<T> {

        default void onItemsAdded(List<T> items) {
            onChanged();
        }

        default void onItemsRemoved(long[] ids) {
            onChanged();
        }

        default void onCleared() {
            onChanged();
        }

        default void onChanged() {
        }
    }

    public interface ChangeListener<T> {

        void onCollectionChanged(ChangeList<T> changes);
    }
}
