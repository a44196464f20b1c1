/*
 * Shows the items of a BindedDisplayList in a RecyclerView, asking the list for its size and items
 * when binding. It listens to the list only while it is both attached to a RecyclerView and set to
 * auto update. Each change then triggers a full notifyDataSetChanged. Subclasses bind a view
 * holder from the item passed to their three-argument onBindViewHolder.
 */
package im.dlg.runtime.android.view;

import android.support.v7.widget.RecyclerView;

import im.dlg.runtime.collections.display.DisplayList;
import im.dlg.runtime.generic.mvvm.BindedDisplayList;
import im.dlg.runtime.lists.SortedListItem;

/**
 * A RecyclerView adapter showing a BindedDisplayList. While attached to a RecyclerView and set to
 * auto update (the default) it redraws on every change of the list.
 */
public abstract class BindedListAdapter<V extends SortedListItem, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final BindedDisplayList<V> displayList;
    /**
     * A single listener instance, so the same object that was added can later be removed.
     */
    private final DisplayList.Listener<V> listener = new DisplayList.Listener<V>() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };
    private boolean autoUpdate = true;
    /**
     * True between onAttachedToRecyclerView and onDetachedFromRecyclerView. setAutoUpdate uses it
     * to decide whether to add or remove the listener now, or leave that to the next attach.
     */
    private boolean attached;

    public BindedListAdapter(BindedDisplayList<V> displayList) {
        this.displayList = displayList;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        // Returning when nothing changes keeps the listener from being added twice.
        if (this.autoUpdate == autoUpdate) {
            return;
        }
        this.autoUpdate = autoUpdate;
        if (attached) {
            if (autoUpdate) {
                displayList.addListener(listener);
                // Changes made while auto update was off were never shown, so a full refresh
                // catches up.
                notifyDataSetChanged();
            } else {
                displayList.removeListener(listener);
            }
        }
    }

    public V getItem(int position) {
        return displayList.getItem(position);
    }

    @Override
    public int getItemCount() {
        return displayList.getSize();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The item is looked up at bind time, so it reflects the list as it is now.
        onBindViewHolder(holder, position, getItem(position));
    }

    public abstract void onBindViewHolder(VH holder, int index, V item);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attached = true;
        if (autoUpdate) {
            displayList.addListener(listener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        attached = false;
        // Removed even when auto update is off; while detached, the adapter no longer follows the
        // list.
        displayList.removeListener(listener);
    }
}
