/*
 * Shows a conversation's messages in a RecyclerView, newest first. Changes to the source
 * DisplayList are mirrored into a SortedMessageList through a listener, and the sorted list's
 * callback turns them into adapter notifications. Binding a row first asks the source list to load
 * history around that position, then binds the row with its neighbours and the current read dates.
 * The content class of each message picks a view type, and createHolder maps that type to a binder
 * class, which DialogSDK may replace. Observers on the conversation's read dates refresh rows that
 * become read, and unsubscribe detaches the source listener.
 */
package im.dlg.sdk.controllers.conversation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import im.dlg.core.entity.MediaItem;
import im.dlg.core.entity.content.StickerContent;
import im.dlg.core.entity.content.TextContent;
import im.dlg.core.entity.content.ServiceContent;
import im.dlg.core.entity.content.UnsupportedContent;
import im.dlg.core.entity.content.DocumentContent;
import im.dlg.core.entity.content.CallContent;
import im.dlg.core.entity.content.LocationContent;
import im.dlg.core.entity.content.PhotoContent;
import im.dlg.core.entity.content.ServiceContent2;
import im.dlg.core.entity.content.MessageContent;
import im.dlg.core.entity.content.VideoContent;
import im.dlg.core.entity.content.VoiceContent;
import im.dlg.core.entity.content.ContactContent;
import im.dlg.core.entity.Message;
import im.dlg.core.viewmodel.ConversationVM;
import im.dlg.runtime.eventbus.Event;
import im.dlg.runtime.eventbus.BusSubscriber;
import im.dlg.runtime.function.Consumer;
import im.dlg.runtime.function.Tuple2;
import org.json.JSONException;
import org.json.JSONObject;
import im.dlg.runtime.collections.display.DisplayList;
import im.dlg.runtime.promise.Promise;
import im.dlg.sdk.DialogSDK;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.conversation.binders.AudioBinder;
import im.dlg.sdk.controllers.conversation.binders.CallServiceBinder;
import im.dlg.sdk.controllers.conversation.binders.ContactBinder;
import im.dlg.sdk.controllers.conversation.binders.DocumentBinder;
import im.dlg.sdk.controllers.conversation.binders.FallbackBinder;
import im.dlg.sdk.controllers.conversation.binders.LocationBinder;
import im.dlg.sdk.controllers.conversation.binders.MessageBinder;
import im.dlg.sdk.controllers.conversation.binders.PhotoBinder;
import im.dlg.sdk.controllers.conversation.binders.ServiceBinder;
import im.dlg.sdk.controllers.conversation.binders.StickerBinder;
import im.dlg.sdk.controllers.conversation.binders.TextBinder;
import im.dlg.sdk.controllers.conversation.binders.UnsupportedBinder;
import im.dlg.sdk.controllers.fragment.ValueBinder;
import im.dlg.sdk.util.Messengers;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class ConversationAdapter extends RecyclerView.Adapter<MessageBinder> implements BusSubscriber {

    /**
     * The list the adapter displays: every position used by getItem, getItemCount and the notify
     * calls indexes into it.
     */
    public SortedMessageList sortedList;
    /**
     * Source of messages; its changes reach sortedList only through dataListener.
     */
    public DisplayList<Message> messages;
    private ConversationController controller;
    private DisplayList.Listener<Message> dataListener;
    public Context context;
    private ValueBinder binder = new ValueBinder();
    /**
     * Starts at -1 and is only stored and returned here.
     */
    private long selectedId = -1;
    /**
     * Keyed by rid, so selecting the same message twice keeps one entry.
     */
    private HashMap<Long, Message> selected = new HashMap<Long, Message>();
    /**
     * Last read dates seen; the old value is the lower bound of the range refreshed when a new
     * date arrives.
     */
    private long inReadId;
    private long outReadId;

    ReentrantLock lock = new ReentrantLock();

    @Override
    public MessageBinder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onViewRecycled(MessageBinder baseHolder) {
        recycleHolder(baseHolder);
    }

    @Override
    public void onBindViewHolder(MessageBinder holder, int position) {
        bindHolder(holder, position);
    }

    public ConversationAdapter(DisplayList<Message> messages, ConversationController controller, Context context) {
        this.messages = messages;
        // The callback links sortedList to this adapter, so inserts, removals and moves in the
        // sorted list are reported to the RecyclerView.
        this.sortedList = new SortedMessageList(Message.class, new SortedListAdapterCallback<Message>(this) {

            @Override
            public boolean areContentsTheSame(Message item1, Message item2) {
                return sameContent(item1, item2);
            }

            @Override
            public boolean areItemsTheSame(Message item1, Message item2) {
                return sameId(item1, item2);
            }

            @Override
            public int compare(Message o1, Message o2) {
                return compareMessages(o1, o2);
            }

            public boolean sameId(Message o1, Message o2) {
                return o1.getRid() == o2.getRid();
            }

            public boolean sameContent(Message oldItem, Message newItem) {
                // A message counts as changed, and its row is rebound, when its content version or
                // message state differs, even if the rid is the same.
                return oldItem.getRid() == newItem.getRid() && oldItem.getContentVersion() == newItem.getContentVersion() && oldItem.getMessageState() == newItem.getMessageState();
            }

            public int compareMessages(Message o1, Message o2) {
                // Equal rids compare as 0 whatever their dates, so an updated copy is treated as
                // the same entry.
                if (o1.getRid() == o2.getRid()) {
                    return 0;
                }
                int result = 0;
                if (o1.getSortDate() < o2.getSortDate()) {
                    result = -1;
                } else if (o1.getSortDate() > o2.getSortDate()) {
                    result = 1;
                }

                // Negating gives descending order: sortDate 100 against 200 gives result -1,
                // returned as 1, so the older message sits after the newer one and index 0 is the
                // newest. Different messages with equal dates compare as 0.
                return -result;
            }
        });
        this.dataListener = new DisplayList.Listener<Message>() {

            @Override
            public void onItemsAdded(List<Message> items) {
                // Batching merges the per-item notifications for a multi-item add into fewer
                // adapter updates.
                sortedList.beginBatchedUpdates();
                for (Message m : items) {
                    sortedList.add(m);
                }
                sortedList.endBatchedUpdates();
            }

            @Override
            public void onItemsRemoved(long[] rids) {
                sortedList.removeByIds(rids);
            }

            @Override
            public void onCleared() {
                sortedList.clear();
            }
        };

        messages.addListener(dataListener);

        this.controller = controller;
        this.context = context;

        // The current read dates are read before binding, so an initial callback that carries the
        // same value returns early.
        ConversationVM state = Messengers.get().getConversationVM(controller.getPeer());
        this.inReadId = (Long) state.getInReadDate().get();
        this.outReadId = (Long) state.getOutReadDate().get();
        // Refresh the items whose read state changed
        binder.bind(state.getInReadDate(), (val, changed) -> {
            // Nothing to refresh when the read date did not move.
            if (val == inReadId)
                return;
            // Walks from index 0, the newest row, and notifies rows whose date falls in (old,
            // new]. With inReadId 100, val 150 and dates 200, 150, 120, 100, rows 1 and 2 are
            // notified and the loop stops at the row dated 100, since older rows were already
            // read.
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                long itemId = getItem(i).getDate();
                if (itemId > inReadId && itemId <= val) {
                    notifyItemChanged(i);
                }
                if (itemId <= inReadId)
                    break;
            }
            // Updated only after the loop, which needs the old value as the range bound.
            inReadId = val;
        });

        // Same refresh for the outgoing read date, bounded by outReadId.
        binder.bind(state.getOutReadDate(), (val, changed) -> {
            if (val == outReadId)
                return;
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                long itemId = getItem(i).getDate();
                if (itemId > outReadId && itemId <= val) {
                    notifyItemChanged(i);
                }
                if (itemId <= outReadId)
                    break;
            }
            outReadId = val;
        });
    }

    public Message[] getSelectedItems() {
        // Returns a new array; its order follows the HashMap and is not the display order.
        return selected.values().toArray(new Message[selected.size()]);
    }

    public boolean isSelected(Message message) {
        return selected.containsKey(message.getRid());
    }

    void setSelected(Message message, boolean isSelected) {
        if (isSelected) {
            selected.put(message.getRid(), message);
        } else {
            selected.remove(message.getRid());
        }
        // Every row is rebound, since the changed message's position is not looked up.
        notifyDataSetChanged();
    }

    int getSelectedCount() {
        return selected.size();
    }

    void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    public ConversationController getController() {
        return controller;
    }

    public long getSelectedId() {
        return selectedId;
    }

    void setSelectedId(long id) {
        this.selectedId = id;
    }

    @Override
    public int getItemViewType(int i) {
        // Types 0 to 10 and -1 map to the cases in createHolder. Photo and video both use 3, and
        // text uses 1 only when it has at least one media item.
        Message message = getItem(i);

        MessageContent content = message.getContent();
        if (content instanceof TextContent) {
            TextContent textContent = (TextContent) content;
            List<MediaItem> mediaItems = textContent.getMediaItems();
            if (mediaItems != null && mediaItems.size() > 0) {
                return 1;
            }
            return 0;
        } else if (content instanceof ServiceContent) {
            return 9;
        } else if (content instanceof ServiceContent2) {
            return 2;
        } else if (content instanceof PhotoContent) {
            return 3;
        } else if (content instanceof VideoContent) {
            return 3;
        } else if (content instanceof VoiceContent) {
            return 5;
        } else if (content instanceof DocumentContent) {
            return 4;
        } else if (content instanceof ContactContent) {
            return 6;
        } else if (content instanceof LocationContent) {
            return 7;
        } else if (content instanceof StickerContent) {
            return 8;
        } else if (content instanceof CallContent) {
            // Custom content: the view type is derived from its declared data type
            try {
                CallContent callContent = (CallContent) content;
                JSONObject extraDesc = new JSONObject(callContent.getRawJson());
                // The view type is the hash of the declared dataType string. A hash outside -1 to
                // 10 reaches the default case in createHolder, while one that falls inside that
                // range is handled by the built-in case with the same number.
                return extraDesc.getString("dataType").hashCode();
            } catch (JSONException e) {
                // A missing or malformed dataType falls back to type -1.
                return -1;
            }
        } else if (content instanceof UnsupportedContent) {
            return 10;
        } else {
            return -1;
        }
    }

    protected View inflate2(int res, ViewGroup viewGroup) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        return LayoutInflater.from(context).inflate(res, viewGroup, false);
    }

    public MessageBinder createHolder(ViewGroup parent, int viewType) {
        MessageBinder holder = null;
        switch (viewType) {
            case -1: {
                holder = new FallbackBinder(this, inflate2(R.layout.adapter_dialog_text, parent));
                break;
            }
            case 0: {
                // The argument array is built before delegateHolder runs, so each case inflates
                // its layout once there, and once more if the factory lambda is called.
                holder = DialogSDK.get().delegateHolder(TextBinder.class, () -> new TextBinder(this, inflate2(R.layout.adapter_dialog_text, parent)), new Object[]{this, inflate2(R.layout.adapter_dialog_text, parent)});
                break;
            }
            case 1: {
                holder = DialogSDK.get().delegateHolder(TextMediaBinder.class, () -> new TextMediaBinder(this, inflate2(R.layout.adapter_dialog_text_media, parent)), new Object[]{this, inflate2(R.layout.adapter_dialog_text_media, parent)});
                break;
            }
            case 2: {
                holder = DialogSDK.get().delegateHolder(ServiceBinder.class, () -> new ServiceBinder(this, inflate2(R.layout.adapter_dialog_service, parent)), new Object[]{this, inflate2(R.layout.adapter_dialog_service, parent)});
                break;
            }
            case 3: {
                holder = DialogSDK.get().delegateHolder(PhotoBinder.class, () -> new PhotoBinder(this, inflate2(R.layout.adapter_dialog_photo, parent)), new Object[]{this, inflate2(R.layout.adapter_dialog_photo, parent)});
                break;
            }
            case 4: {
                holder = DialogSDK.get().delegateHolder(DocumentBinder.class, () -> new DocumentBinder(this, inflate2(R.layout.adapter_dialog_doc, parent)), new Object[]{this, inflate2(R.layout.adapter_dialog_doc, parent)});
                break;
            }
            case 5: {
                holder = DialogSDK.get().delegateHolder(AudioBinder.class, () -> new AudioBinder(this, inflate2(R.layout.adapter_dialog_audio, parent)), new Object[]{this, inflate2(R.layout.adapter_dialog_audio, parent)});
                break;
            }
            case 6: {
                holder = DialogSDK.get().delegateHolder(ContactBinder.class, () -> new ContactBinder(this, inflate2(R.layout.adapter_dialog_contact, parent)), new Object[]{this, inflate2(R.layout.adapter_dialog_contact, parent)});
                break;
            }
            case 7: {
                holder = DialogSDK.get().delegateHolder(LocationBinder.class, () -> new LocationBinder(this, inflate2(R.layout.adapter_dialog_locaton, parent)), new Object[]{this, inflate2(R.layout.adapter_dialog_locaton, parent)});
                break;
            }
            case 8: {
                holder = DialogSDK.get().delegateHolder(StickerBinder.class, () -> new StickerBinder(this, inflate2(R.layout.adapter_dialog_sticker, parent)), new Object[]{this, inflate2(R.layout.adapter_dialog_sticker, parent)});
                break;
            }
            case 9: {
                holder = DialogSDK.get().delegateHolder(CallServiceBinder.class, () -> new CallServiceBinder(this, inflate2(R.layout.adapter_dialog_call_service, parent)), new Object[]{this, inflate2(R.layout.adapter_dialog_call_service, parent)});
                break;
            }
            case 10: {
                holder = DialogSDK.get().delegateHolder(UnsupportedBinder.class, () -> new UnsupportedBinder(this, inflate2(R.layout.adapter_dialog_text, parent)), new Object[]{this, inflate2(R.layout.adapter_dialog_text, parent)});
                break;
            }
            default: {
                // Any other type, in practice a CallContent dataType hash, goes to
                // delegateCustomHolder with a FallbackBinder factory.
                holder = DialogSDK.get().delegateCustomHolder(viewType, () -> new FallbackBinder(this, inflate2(R.layout.adapter_dialog_text, parent)), this, parent);
                break;
            }

        }
        return holder;
    }

    public void bindHolder(MessageBinder holder, int index) {
        // Each bind starts a history load around that position before the row is filled.
        loadHistory(index);
        Message message = getItem(index);
        bindHolderItem(holder, index, message);

    }

    private void loadHistory(int index) {
        // Passes the position, the current size, the oldest item (last) and the newest item
        // (first). The list is non-empty here because a row is being bound. The second promise is
        // subscribed only after the first one resolves, so its page is inserted after the first
        // page.
        Tuple2 msgs = messages.loadAround(index, sortedList.size(), sortedList.get(sortedList.size() - 1), sortedList.get(0));
        ((Promise) msgs.getFirst()).then((Consumer<List>) items -> {
            insertHistory(items, index);

            ((Promise) msgs.getSecond()).then((Consumer<List>) next -> {
                insertHistory(next, index);
            });
        });
    }

    private void insertHistory(List<Message> items, int index) {
        // Trimming and inserting run in one batch, so the adapter receives one combined update.
        sortedList.beginBatchedUpdates();
        // Trim the far end of a large list before adding the loaded items
        if (sortedList.size() > 500) {
            if (index > sortedList.size() / 2) {
                for (int i = 0; i < 50; i++) {
                    sortedList.removeItemAt(0);
                }
            } else {
                int count = getItemCount();
                for (int i = count - 1; i > count - 50; i--) {
                    sortedList.removeItemAt(i);
                }
            }
        }
        // Loaded items are placed by compareMessages; an item whose rid is already present is
        // matched through the callback instead of being added twice.
        sortedList.addAll(items);
        sortedList.endBatchedUpdates();
    }

    @Override
    public int getItemCount() {
        return sortedList.size();
    }

    private Message getItem(int index) {
        return sortedList.get(index);
    }

    @Override
    public long getItemId(int index) {
        // Row ids come from the message rid.
        return getItem(index).getRid();
    }

    private void bindHolderItem(MessageBinder holder, int index, Message message) {
        Message prev = null;
        Message next = null;

        // prev is the newer neighbour and next the older one, or null at either end of the list.
        prev = index > 0 ? getItem(index - 1) : null;
        next = index < getItemCount() - 1 ? getItem(index + 1) : null;
        // The controller's decorator result for this message is passed to the binder along with
        // both read dates.
        holder.bind(message, next, prev, inReadId, outReadId, controller.messageDecorator.decorate(message));
    }

    public void recycleHolder(MessageBinder baseHolder) {
        // Lets the binder release whatever it holds for its message before the view is reused.
        baseHolder.unbind();
    }

    public ValueBinder getBinder() {
        return binder;
    }

    @Override
    public void onEvent(Event event) {
        // A settings change can affect any row, so all of them are rebound.
        if (event.getType().equals("settings_changed")) {
            notifyDataSetChanged();
        }
    }

    public void unsubscribe() {
        // Only the source-list listener is removed; the read-date subscriptions held in binder are
        // not touched here.
        messages.removeListener(dataListener);
    }
}
