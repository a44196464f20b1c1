package im.dlg.runtime.generic.mvvm;

import im.dlg.runtime.Logger2;
import im.dlg.runtime.MainThread;
import im.dlg.runtime.collections.display.DisplayList;
import im.dlg.runtime.generic.mvvm.changes.ListChanges;
import im.dlg.runtime.lists.SortedListItem;
import im.dlg.runtime.storage.engine.ListEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A DisplayList bound to a ListEngine: after initialize it shows the engine's top items and
 * follows every write to the engine, on the main thread, keeping the items by sort key from the
 * highest down (from the lowest up when reversed).
 */
public class BindedDisplayList<T extends SortedListItem> extends DisplayList<T> {

    /**
     * How many of the engine's top items initialize and reset show.
     */
    private static final int INITIAL_SIZE = 100;

    private final boolean reversed;
    private final String name;

    private final ListEngine.Listener<T> engineListener = new ListEngine.Listener<T>() {
        @Override
        public void onItemsAdded(List<T> items) {
            MainThread.post(() -> apply(ListChanges.add(items), true));
        }

        @Override
        public void onItemsRemoved(long[] ids) {
            MainThread.post(() -> apply(ListChanges.<T>remove(ids), true));
        }

        @Override
        public void onCleared() {
            MainThread.post(() -> apply(ListChanges.<T>clear(), true));
        }
    };

    public BindedDisplayList(ListEngine<T> engine, boolean reversed, String name) {
        super(engine);
        this.reversed = reversed;
        this.name = name;
        if (reversed) {
            setOrder((a, b) -> Long.compare(a.sortKey(), b.sortKey()));
        } else {
            setOrder((a, b) -> Long.compare(b.sortKey(), a.sortKey()));
        }
    }

    public void initialize() {
        engine.addListener(engineListener);
        reset();
    }

    /**
     * Shows the engine's top items again, dropping whatever applyChange put in their place.
     */
    public void reset() {
        engine.loadFirst(INITIAL_SIZE, (list, topKey, bottomKey) -> MainThread.post(() -> {
            Logger2.debug("BindedDisplayList", name + ": " + list.size() + " items");
            List<T> shown = new ArrayList<>(list);
            if (reversed) {
                Collections.reverse(shown);
            }
            apply(ListChanges.replace(shown), true);
        }));
    }

    public void applyChange(ChangeList<T> change, boolean notify) {
        apply(change, notify);
    }
}
