package im.dlg.runtime;

import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.generic.mvvm.BindedDisplayList;
import im.dlg.runtime.generic.storage.AsyncListEngine;
import im.dlg.runtime.lists.SortedListItem;
import im.dlg.runtime.storage.MemoryRecordStorage;
import im.dlg.runtime.storage.engine.ListEngine;

/**
 * Lists kept in memory for the running process only, and display lists over list engines.
 */
public class ListStorage {

    public static <T extends BserObject & SortedListItem> ListEngine<T> createList(BserCreator<T> creator) {
        return new AsyncListEngine<>(new MemoryRecordStorage(), creator);
    }

    /**
     * A display list of engine's items, not yet initialized; name is used in its log lines.
     */
    public static <T extends SortedListItem> BindedDisplayList<T> createDisplayList(ListEngine<T> engine, boolean reversed, String name) {
        return new BindedDisplayList<>(engine, reversed, name);
    }
}
