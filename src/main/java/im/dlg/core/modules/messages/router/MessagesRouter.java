package im.dlg.core.modules.messages.router;

import im.dlg.core.api.rpc.RequestClearChat;
import im.dlg.core.api.rpc.RequestDeleteMessage;
import im.dlg.core.api.updates.FavouriteUpdate;
import im.dlg.core.api.updates.MessageUpdate;
import im.dlg.core.api.updates.UpdateChatArchived;
import im.dlg.core.api.updates.UpdateChatClear;
import im.dlg.core.api.updates.UpdateChatDelete;
import im.dlg.core.api.updates.UpdateMessageDelete;
import im.dlg.core.api.updates.UpdateMessageRead;
import im.dlg.core.api.updates.UpdateMessageReceived;
import im.dlg.core.api.updates.UpdateMessageSent;
import im.dlg.core.api.updates.UpdateMessageReadByPeer;
import im.dlg.core.api.updates.UpdateMessageContentChanged;
import im.dlg.core.api.updates.UpdateReactionsChanged;
import im.dlg.core.entity.content.AbsContent;
import im.dlg.core.entity.ConversationState;
import im.dlg.core.entity.Dialog;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageRef;
import im.dlg.core.entity.MessageState;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.PeerType;
import im.dlg.core.entity.Peers;
import im.dlg.core.messaging.MessagesModule;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.modules.messages.actions.ReceiveActor;
import im.dlg.core.modules.messages.dialogs.DialogsHelper;
import im.dlg.core.modules.messages.dialogs.FavouritesActor;
import im.dlg.core.modules.messages.history.ArchivedDialogsActor;
import im.dlg.core.modules.messages.history.DialogsHistoryActor;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.actors.ActorRef;
import im.dlg.runtime.actors.ActorSystem;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.ids.UniqueId;
import im.dlg.runtime.promise.Promise;
import im.dlg.runtime.storage.engine.ListEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the stored chats, chat list and read states in step with what happens: messages sent
 * from here (pending, then sent once the server confirms them), messages arriving or loaded,
 * the message updates of the sequence, deletions and clears. Changes to the stored data are made
 * one at a time (the router's lock).
 */
public class MessagesRouter {

    private final ModuleContext context;

    public MessagesRouter(ModuleContext context) {
        this.context = context;
    }

    private MessagesModule messages() {
        return context.getMessagesModule();
    }

    private DialogsHelper helper() {
        return messages().getDialogsHelper();
    }

    private int myUid() {
        return context.getMessenger().getUserId();
    }

    private ActorRef dialogsHistory() {
        return ActorSystem.system().actorOf(context.actorPath("actor/dialogs/history"), () -> new DialogsHistoryActor(context));
    }

    private ActorRef archived() {
        return ActorSystem.system().actorOf(context.actorPath("actor/dialogs/archived"), () -> new ArchivedDialogsActor(context));
    }

    /**
     * Loads the newest page of the chat list from the server.
     */
    public Promise<VoidResult> loadDialogs() {
        return dialogsHistory().ask(new DialogsHistoryActor.Refresh());
    }

    /**
     * Loads the chat list page after the last one loaded.
     */
    public Promise<VoidResult> loadMore() {
        return dialogsHistory().ask(new DialogsHistoryActor.LoadMore());
    }

    /**
     * A message sent from here: stored as it is (pending) and made its chat's last message.
     */
    public void onOutgoing(Peer peer, Message message) {
        synchronized (this) {
            messages().getChatSubject(peer).addOrUpdateItem(message);
            Dialog dialog = helper().get(peer);
            messages().getDialogs().addOrUpdateItem(helper().withMessage(dialog, message, dialog.getUnreadCount()));
        }
        messages().getLastMessage().onLastMessage(message);
    }

    /**
     * Messages that arrived or were loaded. A message not stored before, from someone else and
     * newer than the read date counts as unread. The newest becomes the chat's last message when it
     * is not older than the current one; messages newer than that go to the receive actor.
     */
    public Promise<VoidResult> onMessages(Peer peer, ArrayList<Message> list) {
        ArrayList<Message> fresh = new ArrayList<>();
        synchronized (this) {
            ListEngine<Message> chat = messages().getChatSubject(peer);
            // a message already stored under another rid (the sent one its copy from the server
            // raced with) is not stored twice
            list = new ArrayList<>(list);
            list.removeIf(m -> {
                MessageRef ref = m.getMid() == null ? null : messages().getMidsStore().refOf(m.getMid());
                return ref != null && ref.getRid() != m.getRid() && chat.getValue(ref.getRid()) != null;
            });
            long readDate = readState(peer).getInReadDate();
            Dialog dialog = helper().get(peer);
            int unread = 0;
            Message last = null;
            for (Message m : list) {
                if (chat.getValue(m.getRid()) == null) {
                    if (m.getSenderId() != myUid() && m.getDate() > readDate) {
                        unread++;
                    }
                    if (m.getDate() > dialog.getDate()) {
                        fresh.add(m);
                    }
                }
                if (last == null || m.getDate() > last.getDate()) {
                    last = m;
                }
            }
            chat.addOrUpdateItems(list);
            if (last != null && last.getDate() >= dialog.getDate()) {
                dialog = helper().withMessage(dialog, last, dialog.getUnreadCount() + unread);
            } else {
                dialog = helper().withUnreadCount(dialog, dialog.getUnreadCount() + unread);
            }
            messages().getDialogs().addOrUpdateItem(dialog);
        }
        if (!fresh.isEmpty()) {
            // the peer's name is there before the messages are told (a notification shows it)
            Runnable receive = () -> messages().getReceiveActor().send(new ReceiveActor.MessagesReceived(peer, fresh));
            namedPeer(peer).then(v -> receive.run()).failure(e -> receive.run());
        }
        return Promise.success(VoidResult.INSTANCE);
    }

    /**
     * Resolves once the peer's user or group has a name, loading it when it has none.
     */
    private Promise<?> namedPeer(Peer peer) {
        if (peer.getPeerType() == PeerType.GROUP) {
            boolean named = context.getGroupsModule().get(peer.getPeerId()).getName().get() != null;
            return named ? Promise.success(null) : context.getGroupsModule().loadGroup(peer.getPeerId());
        }
        boolean named = context.getUsersModule().get(peer.getPeerId()).getName().get() != null;
        return named ? Promise.success(null) : context.getUsersModule().loadUser(peer.getPeerId());
    }

    /**
     * The server confirmed the message rid: it gets its mid and the server's date and is sent. The
     * mid's ref is saved so later updates about the mid find it.
     */
    public synchronized Promise<VoidResult> onMessageSent(Peer peer, long rid, UniqueId mid, long date) {
        // the stored refs resolve at once: the lookup, the removal and the mark are one step
        return messages().getMidsStore().findRef(mid).flatMap(known -> {
            if (known != null && known.getRid() != rid) {
                // The server's copy of this message arrived before the confirmation and was stored
                // under a new rid: that copy goes, the sent message stays.
                removeLocal(peer, new long[]{known.getRid()});
            }
            return markSent(peer, rid, mid, date);
        });
    }

    private Promise<VoidResult> markSent(Peer peer, long rid, UniqueId mid, long date) {
        synchronized (this) {
            ListEngine<Message> chat = messages().getChatSubject(peer);
            Message m = chat.getValue(rid);
            if (m == null) {
                return Promise.success(VoidResult.INSTANCE);
            }
            Message sent = new Message(rid, m.getSortDate(), date, new UniqueId(mid.toByteArray()), m.getSenderId(), peer, MessageState.SENT,
                    m.getContent(), m.getAttachments());
            chat.addOrUpdateItem(sent);
            Dialog dialog = messages().getDialogs().getValue(peer.getUniqueId());
            if (dialog != null && dialog.getRid() == rid) {
                messages().getDialogs().addOrUpdateItem(helper().withMessage(dialog, sent, dialog.getUnreadCount()));
            }
        }
        Map<UniqueId, MessageRef> refs = new HashMap<>();
        refs.put(mid, new MessageRef(peer, rid));
        return messages().getMidsStore().saveRefs(refs);
    }

    /**
     * The server refused the message rid, or could not be reached.
     */
    public synchronized void onMessageError(Peer peer, long rid) {
        ListEngine<Message> chat = messages().getChatSubject(peer);
        Message m = chat.getValue(rid);
        if (m == null || m.isOnServer()) {
            return;
        }
        chat.addOrUpdateItem(new Message(rid, m.getSortDate(), m.getDate(), null, m.getSenderId(), peer,
                MessageState.ERROR, m.getContent(), m.getAttachments()));
        Dialog dialog = messages().getDialogs().getValue(peer.getUniqueId());
        if (dialog != null && dialog.getRid() == rid) {
            messages().getDialogs().addOrUpdateItem(helper().withMessageState(dialog, MessageState.ERROR));
        }
    }

    /**
     * This user read the chat up to date: the read date moves forward (never back) and the unread
     * count becomes the number of others' messages after it.
     */
    public Promise<VoidResult> onRead(Peer peer, long date) {
        synchronized (this) {
            ConversationState state = readState(peer);
            if (date <= state.getInReadDate()) {
                return Promise.success(VoidResult.INSTANCE);
            }
            messages().getChatStates().getEngine().addOrUpdateItem(new ConversationState(peer.getUniqueId(), date,
                    state.getOutReadDate(), state.getOutReceiveDate()));
        }
        return countUnread(peer, date).map(count -> {
            synchronized (this) {
                Dialog dialog = messages().getDialogs().getValue(peer.getUniqueId());
                if (dialog != null) {
                    messages().getDialogs().addOrUpdateItem(helper().withUnreadCount(dialog, count));
                }
            }
            return VoidResult.INSTANCE;
        });
    }

    /**
     * The other side received this user's messages up to date.
     */
    public synchronized void onReceived(Peer peer, long date) {
        ConversationState state = readState(peer);
        if (date > state.getOutReceiveDate()) {
            messages().getChatStates().getEngine().addOrUpdateItem(new ConversationState(peer.getUniqueId(),
                    state.getInReadDate(), state.getOutReadDate(), date));
        }
    }

    /**
     * The other side read this user's messages up to date: the out-read date moves forward (never
     * back), and so does the out-receive date.
     */
    public synchronized void onReadByPeer(Peer peer, long date) {
        ConversationState state = readState(peer);
        if (date > state.getOutReadDate()) {
            messages().getChatStates().getEngine().addOrUpdateItem(new ConversationState(peer.getUniqueId(),
                    state.getInReadDate(), date, Math.max(date, state.getOutReceiveDate())));
        }
    }

    /**
     * The message mid was edited: its stored copy takes the new content (and the chat list entry
     * too, when it is the chat's last message).
     */
    public Promise<VoidResult> onContentChanged(Peer peer, UniqueId mid, AbsContent content, long date) {
        return messages().getMidsStore().findRef(mid).map(ref -> {
            if (ref == null) {
                return VoidResult.INSTANCE;
            }
            synchronized (this) {
                ListEngine<Message> chat = messages().getChatSubject(peer);
                Message m = chat.getValue(ref.getRid());
                if (m != null) {
                    Message edited = m.withContent(content, date);
                    chat.addOrUpdateItem(edited);
                    Dialog dialog = messages().getDialogs().getValue(peer.getUniqueId());
                    if (dialog != null && dialog.getRid() == edited.getRid()) {
                        messages().getDialogs().addOrUpdateItem(helper().withMessage(dialog, edited, dialog.getUnreadCount()));
                    }
                }
            }
            return VoidResult.INSTANCE;
        });
    }

    /**
     * The reactions to the message mid changed: its stored copy takes them.
     */
    public Promise<VoidResult> onReactions(Peer peer, UniqueId mid, List<im.dlg.core.api.MessageReaction> reactions) {
        return messages().getMidsStore().findRef(mid).map(ref -> {
            if (ref != null) {
                synchronized (this) {
                    ListEngine<Message> chat = messages().getChatSubject(peer);
                    Message m = chat.getValue(ref.getRid());
                    if (m != null) {
                        chat.addOrUpdateItem(m.withReactions(reactions));
                    }
                }
            }
            return VoidResult.INSTANCE;
        });
    }

    /**
     * The peer's user or group name is now title: its chat's entry, if there is one, shows it.
     */
    public synchronized void onTitle(Peer peer, String title) {
        Dialog dialog = messages().getDialogs().getValue(peer.getUniqueId());
        if (dialog != null && title != null && !title.equals(dialog.getTitle())) {
            messages().getDialogs().addOrUpdateItem(helper().withTitle(dialog, title));
        }
    }

    /**
     * Sets the unread count of a chat loaded from the server.
     */
    public synchronized void onUnreadCount(Peer peer, int count) {
        messages().getDialogs().addOrUpdateItem(helper().withUnreadCount(helper().get(peer), count));
    }

    public synchronized void onFavourite(Peer peer, boolean favourite) {
        messages().getDialogs().addOrUpdateItem(helper().withFavourite(helper().get(peer), favourite));
    }

    /**
     * archivedDate 0 takes the chat out of the archive.
     */
    public synchronized void onArchived(Peer peer, long archivedDate) {
        messages().getDialogs().addOrUpdateItem(helper().withArchivedDate(helper().get(peer), archivedDate));
    }

    /**
     * Removes the messages rids of the chat; the ones already on the server are removed there too
     * (for this user only when forMe). A chat whose last message went gets the newest one left.
     */
    public Promise<VoidResult> deleteMessages(Peer peer, ArrayList<Long> rids, boolean forMe) {
        List<UniqueId> mids = new ArrayList<>();
        long[] ids = new long[rids.size()];
        ListEngine<Message> chat = messages().getChatSubject(peer);
        for (int i = 0; i < rids.size(); i++) {
            ids[i] = rids.get(i);
            Message m = chat.getValue(ids[i]);
            if (m != null && m.isOnServer()) {
                mids.add(m.getMid());
            }
        }
        removeLocal(peer, ids);
        if (mids.isEmpty()) {
            return Promise.success(VoidResult.INSTANCE);
        }
        return context.api(new RequestDeleteMessage(context.getOutPeer(peer), mids, forMe))
                .map(res -> VoidResult.INSTANCE);
    }

    /**
     * Asks the server to clear the chat; the local clear is the dialog deletions actor's.
     */
    public Promise<VoidResult> clearChat(Peer peer) {
        return context.api(new RequestClearChat(context.getOutPeer(peer)))
                .flatMap(res -> context.getUpdatesModule().applyRelatedUpdate(res.getSeq(), res.getState(),
                        new UpdateChatClear(peer.toApi())));
    }

    /**
     * Empties the stored chat; its chat list entry stays, without a last message.
     */
    public synchronized void onChatClear(Peer peer) {
        messages().getChatSubject(peer).clear();
        Dialog dialog = messages().getDialogs().getValue(peer.getUniqueId());
        if (dialog != null) {
            messages().getDialogs().addOrUpdateItem(helper().withoutMessage(dialog));
        }
    }

    /**
     * Empties the stored chat and removes its chat list entry.
     */
    public synchronized void onChatDelete(Peer peer) {
        messages().getChatSubject(peer).clear();
        messages().getDialogs().removeItem(peer.getUniqueId());
    }

    public Promise<VoidResult> onUpdate(Update update) {
        if (update instanceof MessageUpdate) {
            MessageUpdate u = (MessageUpdate) update;
            return context.getMessageReceiver().receiveMessages(u.getPeer(), Collections.singletonList(u));
        } else if (update instanceof UpdateMessageSent) {
            UpdateMessageSent u = (UpdateMessageSent) update;
            return onMessageSent(Peers.fromApi(u.getPeer()), u.getRid(), u.getMid(), u.getDate());
        } else if (update instanceof UpdateMessageRead) {
            UpdateMessageRead u = (UpdateMessageRead) update;
            return onRead(Peers.fromApi(u.getPeer()), u.getMessageMax());
        } else if (update instanceof UpdateMessageReadByPeer) {
            UpdateMessageReadByPeer u = (UpdateMessageReadByPeer) update;
            onReadByPeer(Peers.fromApi(u.getPeer()), u.getDate());
        } else if (update instanceof UpdateMessageContentChanged) {
            UpdateMessageContentChanged u = (UpdateMessageContentChanged) update;
            return onContentChanged(Peers.fromApi(u.getPeer()), u.getMid(), AbsContent.fromApi(u.getMessage()), u.getDate());
        } else if (update instanceof UpdateReactionsChanged) {
            UpdateReactionsChanged u = (UpdateReactionsChanged) update;
            return onReactions(Peers.fromApi(u.getPeer()), u.getMid(), u.getReactions());
        } else if (update instanceof UpdateMessageReceived) {
            UpdateMessageReceived u = (UpdateMessageReceived) update;
            onReceived(Peers.fromApi(u.getPeer()), u.getDate());
        } else if (update instanceof UpdateMessageDelete) {
            UpdateMessageDelete u = (UpdateMessageDelete) update;
            return onDeleted(Peers.fromApi(u.getPeer()), u.getMids());
        } else if (update instanceof UpdateChatClear) {
            onChatClear(Peers.fromApi(((UpdateChatClear) update).getPeer()));
        } else if (update instanceof UpdateChatDelete) {
            onChatDelete(Peers.fromApi(((UpdateChatDelete) update).getPeer()));
        } else if (update instanceof UpdateChatArchived) {
            UpdateChatArchived u = (UpdateChatArchived) update;
            return archived().ask(new ArchivedDialogsActor.SetArchived(Peers.fromApi(u.getPeer()), u.isArchived()));
        } else if (update instanceof FavouriteUpdate) {
            FavouriteUpdate u = (FavouriteUpdate) update;
            return messages().getFavouritesActor().ask(new FavouritesActor.SetFavourite(Peers.fromApi(u.getPeer()),
                    u.isFavourite()));
        }
        // Edits, pins and voice edits change nothing stored here.
        return Promise.success(VoidResult.INSTANCE);
    }

    /**
     * Messages deleted on the server, by mid: the ones stored here are removed with their refs.
     */
    private Promise<VoidResult> onDeleted(Peer peer, List<UniqueId> mids) {
        return messages().getMidsStore().findRefs(mids).flatMap(refs -> {
            List<Long> rids = new ArrayList<>();
            for (MessageRef ref : refs.values()) {
                rids.add(ref.getRid());
            }
            long[] ids = new long[rids.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = rids.get(i);
            }
            removeLocal(peer, ids);
            return messages().getMidsStore().removeRefs(mids);
        });
    }

    private void removeLocal(Peer peer, long[] rids) {
        ListEngine<Message> chat = messages().getChatSubject(peer);
        boolean lastGone = false;
        synchronized (this) {
            chat.removeItems(rids);
            Dialog dialog = messages().getDialogs().getValue(peer.getUniqueId());
            for (long rid : rids) {
                if (dialog != null && dialog.getRid() == rid) {
                    lastGone = true;
                }
            }
        }
        if (lastGone) {
            chat.loadFirst(1, (items, top, bottom) -> {
                synchronized (this) {
                    Dialog dialog = messages().getDialogs().getValue(peer.getUniqueId());
                    if (dialog == null) {
                        return;
                    }
                    if (items.isEmpty()) {
                        messages().getDialogs().addOrUpdateItem(helper().withoutMessage(dialog));
                    } else {
                        messages().getDialogs().addOrUpdateItem(helper().withMessage(dialog, items.get(0),
                                dialog.getUnreadCount()));
                    }
                }
            });
        }
    }

    private ConversationState readState(Peer peer) {
        ConversationState state = messages().getChatStates().getEngine().getValue(peer.getUniqueId());
        if (state == null) {
            state = ConversationState.DEFAULT_CREATOR.apply(peer.getUniqueId());
        }
        return state;
    }

    /**
     * The number of others' messages of the chat dated after date.
     */
    private Promise<Integer> countUnread(Peer peer, long date) {
        return new Promise<>(resolver -> messages().getChatSubject(peer).loadFirst(Integer.MAX_VALUE,
                (items, top, bottom) -> {
                    int count = 0;
                    for (Message m : items) {
                        if (m.getSenderId() != myUid() && m.getDate() > date) {
                            count++;
                        }
                    }
                    resolver.resolve(count);
                }));
    }
}
