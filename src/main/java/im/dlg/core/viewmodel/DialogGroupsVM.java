/*
 * Keeps the favourite dialogs of a list engine. It republishes the single "favourites" section as
 * a new list each time the engine adds, removes or clears items. The map and all republishing run
 * under this object's lock.
 */
package im.dlg.core.viewmodel;

import im.dlg.core.entity.Dialog;
import im.dlg.runtime.mvvm.ValueModel;
import im.dlg.runtime.storage.engine.ListEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sections of the chat list: "favourites", the chats marked favourite, kept up to date with
 * the dialogs list.
 */
public class DialogGroupsVM implements ListEngine.Listener<Dialog> {

    /**
     * Keyed by engine id. LinkedHashMap keeps first-insertion order, and putting an id that is
     * already present updates its entry in place without moving it.
     */
    private final Map<Long, Dialog> favourites = new LinkedHashMap<>();
    private final ValueModel<List<DialogGroup>> groupsValueModel =
            new ValueModel<>("dialogs.groups", new ArrayList<>());

    public DialogGroupsVM(ListEngine<Dialog> dialogs) {
        // The listener is registered first. Then each stored dialog goes through onItemsAdded on
        // its own, so publish runs once per loaded dialog.
        dialogs.addListener(this);
        dialogs.loadAllItems(d -> onItemsAdded(java.util.Collections.singletonList(d)));
    }

    public ValueModel<List<DialogGroup>> getGroupsValueModel() {
        return groupsValueModel;
    }

    @Override
    public synchronized void onItemsAdded(List<Dialog> items) {
        for (Dialog d : items) {
            if (d.isFavourite()) {
                favourites.put(d.getEngineId(), d);
            } else {
                // A dialog that is updated to not favourite drops out of the section.
                favourites.remove(d.getEngineId());
            }
        }
        publish();
    }

    @Override
    public synchronized void onItemsRemoved(long[] ids) {
        for (long id : ids) {
            favourites.remove(id);
        }
        publish();
    }

    @Override
    public synchronized void onCleared() {
        favourites.clear();
        publish();
    }

    private void publish() {
        List<DialogItem> items = new ArrayList<>();
        for (Dialog d : favourites.values()) {
            items.add(new DialogItem(d.getPeer(), d.getDialogTitle(), d.getAvatar()));
        }
        List<DialogGroup> groups = new ArrayList<>();
        // The favourites group is published even when it has no items.
        groups.add(new DialogGroup("favourites", items));
        groupsValueModel.change(groups);
    }
}
