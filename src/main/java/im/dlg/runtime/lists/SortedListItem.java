package im.dlg.runtime.lists;

import im.dlg.runtime.storage.KeyValueItem;

/**
 * An item of a stored list: kept under its engine id, ordered by sortKey from the highest down,
 * and found by search through getEngineSearch (null: never found).
 */
public interface SortedListItem extends KeyValueItem {

    long sortKey();

    default String getEngineSearch() {
        return null;
    }
}
