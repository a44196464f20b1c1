/*
 * Central module for chats: it creates the actors that send, read, receive, delete and page
 * history, owns the stores (per-peer message lists, chat states, chat cursor, mid index, dialog
 * list) and exposes the public calls for sending, editing, reacting, deleting and favouriting.
 * initActors has to run before any call that uses an actor or the router, since those fields are
 * null until then. Every send method takes a timestamp as its random id, queues a command on the
 * sender actor and returns that id at once. Edits, reads, reactions and favourites call the server
 * first and then apply the matching update locally, so local state follows the server's answer.
 * Messages are found by peer and local rid through getChatSubject, and by server mid through the
 * mid index.
 */
package im.dlg.core.messaging;

import im.dlg.core.api.ApiDocumentExVoice;
import im.dlg.core.api.ApiDocumentMessage;
import im.dlg.core.api.ApiMention;
import im.dlg.core.api.ApiMessageContainer;
import im.dlg.core.api.ApiPeer;
import im.dlg.core.api.ApiTextMessage;
import im.dlg.core.api.rpc.RequestEditCaption;
import im.dlg.core.api.rpc.RequestEditText;
import im.dlg.core.api.rpc.RequestFavouriteDialog;
import im.dlg.core.api.rpc.RequestMessageAction;
import im.dlg.core.api.rpc.RequestMessageRead;
import im.dlg.core.api.rpc.RequestUnfavouriteDialog;
import im.dlg.core.api.rpc.RequestUpdateMessage;
import im.dlg.core.rpc.Seq;
import im.dlg.core.api.updates.FavouriteUpdate;
import im.dlg.core.api.updates.MessageUpdate;
import im.dlg.core.api.updates.SendVoice;
import im.dlg.core.api.updates.UpdateMessageEdited;
import im.dlg.core.api.updates.UpdateMessageRead;
import im.dlg.core.entity.ConversationState;
import im.dlg.core.entity.Dialog;
import im.dlg.core.entity.FileReference;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageOptions;
import im.dlg.core.entity.MessageRef;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.Sticker;
import im.dlg.core.entity.content.AbsContent;
import im.dlg.core.entity.content.AudioContent;
import im.dlg.core.entity.content.FastThumb;
import im.dlg.core.entity.content.FileRemoteSource;
import im.dlg.core.entity.content.TextContent;
import im.dlg.core.events.PeerChatOpened;
import im.dlg.core.events.PeerChatPreload;
import im.dlg.core.modules.AbsModule;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.modules.messages.actions.DialogDeletionsActor;
import im.dlg.core.modules.messages.actions.MessageDeletionsActor;
import im.dlg.core.modules.messages.actions.ReadActor;
import im.dlg.core.modules.messages.actions.ReceiveActor;
import im.dlg.core.modules.messages.actions.SenderActor;
import im.dlg.core.modules.messages.dialogs.DialogsHelper;
import im.dlg.core.modules.messages.dialogs.FavouritesActor;
import im.dlg.core.modules.messages.dialogs.LastMessageState;
import im.dlg.core.modules.messages.history.ArchivedDialogsActor;
import im.dlg.core.modules.messages.history.ChatHistoryActor;
import im.dlg.core.modules.messages.history.DialogsHistoryActor;
import im.dlg.core.modules.messages.history.HistoryActorRef;
import im.dlg.core.modules.messages.router.MessagesRouter;
import im.dlg.core.modules.messages.storage.MidsStorage;
import im.dlg.core.modules.settings.SettingsModule;
import im.dlg.core.network.RpcCallback;
import im.dlg.core.network.RpcException;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.util.CollectionUtils;
import im.dlg.core.util.TimeUtils;
import im.dlg.core.viewmodel.ConversationVM;
import im.dlg.core.viewmodel.UpdateHub;
import im.dlg.runtime.PlatformRuntime;
import im.dlg.runtime.Logger2;
import im.dlg.runtime.Storage;
import im.dlg.runtime.actors.ActorRef;
import im.dlg.runtime.actors.ActorSystem;
import im.dlg.runtime.actors.Props;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.eventbus.BusSubscriber;
import im.dlg.runtime.eventbus.Event;
import im.dlg.runtime.files.FileSystemReference;
import im.dlg.runtime.function.PairConsumer;
import im.dlg.runtime.ids.UniqueId;
import im.dlg.runtime.mvvm.MVVMCollection;
import im.dlg.runtime.promise.Promise;
import im.dlg.runtime.storage.engine.ListEngine;
import im.dlg.runtime.storage.SyncKeyValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagesModule extends AbsModule implements BusSubscriber {

    /**
     * Created in initActors together with dialogsSequence and null before that.
     */
    private DialogsHelper dialogsHelper;

    /**
     * Dialog list history actor; refreshDialogs posts a Refresh command to it.
     */
    private ActorRef historyActor;
    private ActorRef archivedActor;
    private ActorRef favouritesActor;
    private ActorRef readActor;
    private ActorRef receiveActor;
    private ActorRef senderActor;
    private ActorRef messageDeletionsActor;
    private ActorRef dialogDeletionsActor;

    /**
     * Router for incoming messages and updates from MessageReceiver, also used here for local
     * message deletion and chat clearing; set in initActors.
     */
    private MessagesRouter dialogsSequence;

    /**
     * Maps each peer to its history actor, filled lazily by historyFor; no entry is removed in
     * this class, so a peer keeps one actor for the life of this module.
     */
    private final HashMap<Peer, HistoryActorRef> historyActors = new HashMap<>();
    /**
     * Maps each peer to its opened message store, filled lazily by getChatSubject under this map's
     * own lock.
     */
    private final HashMap<Peer, ListEngine<Message>> chatSubjects = new HashMap<>();
    private final HashMap<Peer, ListEngine<Message>> chatSubjectCache = new HashMap<>();
    private final UpdateHub updateHub = new UpdateHub();
    private final List<PairConsumer<Peer, Message>> listeners = new ArrayList<>();

    /**
     * Conversation states keyed by peer unique id, which is the key getChatState reads them by.
     */
    private MVVMCollection<ConversationState, ConversationVM> chatStates = Storage.createKeyValueCollection(context().storageName("chat_states"),
            ConversationVM.CREATOR, ConversationState.CREATOR, ConversationState.DEFAULT_CREATOR);
    private final SyncKeyValue chatCursor = new SyncKeyValue(Storage.createKeyValue(context().storageName("chat_cursor")));
    /**
     * Index from server mid to MessageRef (peer plus local rid); MessageReceiver saves new refs
     * into it, and loadMessageRefs and loadMessageRef read from it.
     */
    private final MidsStorage midsStore = new MidsStorage(Storage.createIndex(context().storageName("chat_mids")));
    /**
     * Stored dialog list; getDialogs, getDialogsEngine and getDialogEngine all return this same
     * instance.
     */
    private ListEngine<Dialog> dialogsStore = Storage.createList(context().storageName("dialogs_1"), Dialog.CREATOR);
    private final LastMessageState lastMessage = new LastMessageState();

    public MessagesModule(ModuleContext messenger) {
        super(messenger);
    }

    /**
     * Every actor field and dialogsSequence stays null until this runs, so send, delete, clear and
     * refresh calls depend on it having been called once first.
     */
    public void initActors() {
        favouritesActor = ActorSystem.system().actorOf(context().actorPath("actor/dialogs/favourites"), () -> new FavouritesActor(context()));

        dialogsSequence = new MessagesRouter(context());
        dialogsHelper = new DialogsHelper(context());

        historyActor = ActorSystem.system().actorOf(context().actorPath("actor/dialogs/history"), () -> new DialogsHistoryActor(context()));
        archivedActor = ActorSystem.system().actorOf(context().actorPath("actor/dialogs/archived"), () -> new ArchivedDialogsActor(context()));

        // The read and receive actors run on the "heavy" dispatcher, while the sender and both
        // deletion actors are created without a dispatcher setting.
        readActor = ActorSystem.system().actorOf(Props
                .create(() -> new ReadActor(context())).withDispatcher("heavy"),
                context().actorPath("actor/plain/read"));

        receiveActor = ActorSystem.system().actorOf(Props
                .create(() -> new ReceiveActor(context())).withDispatcher("heavy"),
                context().actorPath("actor/plain/receive"));

        senderActor = ActorSystem.system().actorOf(Props
                .create(() -> new SenderActor(context())), context().actorPath("actor/sender/small"));

        messageDeletionsActor = ActorSystem.system().actorOf(Props
                .create(() -> new MessageDeletionsActor(context())), context().actorPath("actor/messageDeletions"));

        dialogDeletionsActor = ActorSystem.system().actorOf(Props
                .create(() -> new DialogDeletionsActor(context())), context().actorPath("actor/dialogDeletions"));

        // With these subscriptions, onEvent receives chat opened and preload events and creates
        // the peer's history actor before the first page request.
        context().getEvents().subscribe(this, "peer_chat_opened");
        context().getEvents().subscribe(this, "peer_chat_preload");
    }

    public UpdateHub getUpdateHub() {
        return updateHub;
    }

    public ActorRef getSenderActor() {
        return senderActor;
    }

    public ActorRef getReadActor() {
        return readActor;
    }

    public ActorRef getReceiveActor() {
        return receiveActor;
    }

    public ActorRef getFavouritesActor() {
        return favouritesActor;
    }

    public ActorRef getMessageDeletionsActor() {
        return messageDeletionsActor;
    }

    /**
     * One history actor per peer, named "history/" + peer in this context, created on first request.
     * The lock stops two threads creating two actors for the same peer.
     */
    public HistoryActorRef historyFor(Peer peer) {
        synchronized (historyActors) {
            if (!historyActors.containsKey(peer)) {
                HistoryActorRef actorRef = new HistoryActorRef(
                        ActorSystem.system().actorOf(context().actorPath("history/" + peer),
                                () -> new ChatHistoryActor(peer, context())));
                historyActors.put(peer, actorRef);
            }
            return historyActors.get(peer);
        }
    }

    public SyncKeyValue getChatCursor() {
        return chatCursor;
    }

    public MessagesRouter getDialogsSequence() {
        return dialogsSequence;
    }

    public MidsStorage getMidsStore() {
        return midsStore;
    }

    /**
     * Single source of new local ids in MessageReceiver and of random ids for outgoing messages
     * through nextRandomId.
     */
    public long getTimestamp() {
        return TimeUtils.nextTimestamp();
    }

    /**
     * One stored list per peer, named "chat_" + peer unique id. It holds messages by local rid,
     * and that lookup drives getMessage, getMessageMid and edits.
     */
    public ListEngine<Message> getChatSubject(Peer peer) {
        synchronized (chatSubjects) {
            if (!chatSubjects.containsKey(peer)) {
                chatSubjects.put(peer, Storage.createList(context().storageName("chat_" + peer.getUniqueId()), Message.CREATOR));
            }
            return chatSubjects.get(peer);
        }
    }

    public MVVMCollection<ConversationState, ConversationVM> getChatStates() {
        return chatStates;
    }

    /**
     * Looks the state up by peer unique id, the same key the chat_states collection uses.
     */
    public ConversationVM getChatState(Peer peer) {
        return chatStates.get(peer.getUniqueId());
    }

    public DialogsHelper getDialogsHelper() {
        return dialogsHelper;
    }

    public ListEngine<Dialog> getDialogs() {
        return dialogsStore;
    }

    public ListEngine<Dialog> getDialogsEngine() {
        return dialogsStore;
    }

    public ListEngine<Dialog> getDialogEngine() {
        return dialogsStore;
    }

    /**
     * Each message that becomes its chat's last one, sent here or arrived.
     */
    public LastMessageState getLastMessage() {
        return lastMessage;
    }

    /**
     * Only sendContent, sendTextWithMedia and editMessage tell the typing module that a message
     * went out; the other send methods do not. The id is returned before the actor has handled the
     * send.
     */
    public long sendContent(Peer dest, AbsContent content, Message.AttachmentState state, MessageOptions quoted) {
        long randomId = nextRandomId();
        context().getTypingModule().onMessageSent(dest);
        senderActor.send(new SenderActor.SendMessage(randomId, dest, content, state, quoted));
        return randomId;
    }

    public long sendTextWithMedia(Peer dest, String text, List<ApiMention> mentions, Message.AttachmentState state, MessageOptions quoted) {
        long randomId = nextRandomId();
        context().getTypingModule().onMessageSent(dest);
        senderActor.send(new SenderActor.SendTextMessage(randomId, dest, text, state,
                mentions == null ? new ArrayList<ApiMention>() : mentions, quoted));
        return randomId;
    }

    public Promise<VoidResult> performMessageAction(UniqueId mid, String action, String value) {
        // The server's response body is dropped; callers learn only success or failure.
        return api(new RequestMessageAction(mid, action, value)).map(response -> VoidResult.INSTANCE);
    }

    public long sendVoice(Peer dest, String name, ArrayList<String> dk, ArrayList<String> src,
                          String fileName, Message.AttachmentState state, MessageOptions quoted) {
        long randomId = nextRandomId();
        senderActor.send(new SenderActor.SendMediaMessage(randomId, dest, dk, src, name, fileName, state, quoted));
        return randomId;
    }

    public long sendPhoto(Peer dest, String fileName, int w, int h, FastThumb fastThumb, String descriptor, Message.AttachmentState state, MessageOptions quoted) {
        long randomId = nextRandomId();
        // The file size is read from the descriptor here, on the caller's thread, before the
        // command is queued; sendVideo, sendDocument and sendAudio do the same.
        FileSystemReference file = Storage.fileFromDescriptor(descriptor);
        senderActor.send(new SenderActor.SendPhoto(randomId, dest, fastThumb, descriptor, fileName, file.getSize(), w, h, state, quoted));
        return randomId;
    }

    public long sendVideo(Peer dest, String fileName, int w, int h, int duration, FastThumb fastThumb, String descriptor, Message.AttachmentState state, MessageOptions quoted) {
        long randomId = nextRandomId();
        FileSystemReference file = Storage.fileFromDescriptor(descriptor);
        senderActor.send(new SenderActor.SendVideo(randomId, dest, fileName, w, h, duration, fastThumb,
                descriptor, file.getSize(), state, quoted));
        return randomId;
    }

    public long sendDocument(Peer dest, String fileName, int mimeType, String descriptor, Message.AttachmentState state, MessageOptions quoted, String extension) {
        long randomId = nextRandomId();
        FileSystemReference file = Storage.fileFromDescriptor(descriptor);
        senderActor.send(new SenderActor.SendFileMessage(randomId, dest, descriptor, fileName, file.getSize(), mimeType, state, quoted, extension));
        return randomId;
    }

    public long sendLocation(Peer dest, Double latitude, Double longitude, String street, String place, Message.AttachmentState state, MessageOptions quoted) {
        long randomId = nextRandomId();
        senderActor.send(new SenderActor.SendLocation(randomId, dest, latitude, longitude, street, place, state, quoted));
        return randomId;
    }

    public long sendAudio(Peer dest, String fileName, String descriptor, FastThumb fastThumb, String mimeType, Message.AttachmentState state, MessageOptions quoted) {
        long randomId = nextRandomId();
        FileSystemReference file = Storage.fileFromDescriptor(descriptor);
        // SendFile receives both the given descriptor and the descriptor that the file reference
        // reports.
        senderActor.send(new SenderActor.SendFile(randomId, dest, fileName, descriptor, file.getSize(), file.getDescriptor(), fastThumb, state, quoted));
        return randomId;
    }

    /**
     * randomId is used as the local rid for the lookup; only a stored message that is already on
     * the server can be edited, and the outcome depends on its content type.
     */
    public Promise<VoidResult> editMessage(Peer peer, String finalText, long randomId, List<ApiMention> mentions, Long date) {
        context().getTypingModule().onMessageSent(peer);
        Message message = getMessage(peer, randomId);

        if (message != null && message.isOnServer()) {
            AbsContent updatedContent = message.getContent();

            if (updatedContent instanceof TextContent) {
                TextContent editedContent = ((TextContent) updatedContent).editText(finalText, mentions);
                UniqueId messageId = message.getMid();
                ApiTextMessage textMessage = editedContent.getTextMessage();
                // Text edits produce an edited copy of the content with the new mentions and send
                // it to the server with the given date; the stored message is not touched here.
                return api(new RequestUpdateMessage(messageId, textMessage, date)).map(res -> VoidResult.INSTANCE);

            }  else if (updatedContent instanceof AudioContent) {
                AudioContent audio = (AudioContent) updatedContent;
                // The audio source is cast to FileRemoteSource, so this path expects an uploaded
                // file whose id, access hash, size and name can be sent back.
                FileReference media = ((FileRemoteSource) audio.getSource()).getFileReference();
                UniqueId messageId = message.getMid();

                ApiDocumentMessage audioMessage = new ApiDocumentMessage(
                        media.getFileId(), media.getAccessHash(), media.getFileSize(), media.getFileName(), "audio/mp3", null,
                        new ApiDocumentExVoice(audio.getDuration(), audio.getBitrate(), audio.getWaveform()));
                Logger2.debug("sending of update: ", audioMessage.toString());
                // The voice edit is applied as a local update rather than sent as a request, dated
                // one past the original message, so a message dated 1000 gets 1001.
                return updates().applyUpdate(new SendVoice(peer.toApi(), messageId, audioMessage, Long.valueOf(message.getDate() + 1)));
            }

            // Any other content type succeeds without doing anything.
            return Promise.success(VoidResult.INSTANCE);
        }

        // A missing message or one not yet on the server fails with the localized "not sent" text.
        return Promise.failure(new Exception(context().getI18nModule().getString("errors.messages.not_sent")));
    }

    public Promise<Boolean> isChatEmpty(Peer peer) {
        // Wraps the synchronous count of the peer's store in an already-resolved promise.
        return new Promise<>(resolver -> resolver.resolve(getChatSubject(peer).getCount() == 0));
    }

    public long sendSticker(Peer dest, Sticker sticker, Message.AttachmentState state, MessageOptions quoted) {
        long randomId = nextRandomId();
        senderActor.send(new SenderActor.SendSticker(randomId, dest, sticker, state, quoted));
        return randomId;
    }

    /**
     * Random ids are timestamps from TimeUtils.nextTimestamp, the same source MessageReceiver uses
     * for new local ids.
     */
    private long nextRandomId() {
        return context().getMessagesModule().getTimestamp();
    }

    public void setDraft(Peer peer, String draft) {
        SettingsModule settings = context().getSettingsModule();
        // Drafts live in settings under "drafts_" plus the chat key, so setDraft and getDraft must
        // build the same key.
        settings.setStringValue("drafts_" + settings.getChatKey(peer), draft);
    }

    public String getDraft(Peer peer) {
        SettingsModule settings = context().getSettingsModule();
        String draft = settings.getStringValue("drafts_" + settings.getChatKey(peer), null);
        // A peer with no saved draft reads as an empty string, never null.
        if (draft == null) {
            draft = "";
        }
        return draft;
    }

    /**
     * Marks messages up to messageMax as read on the server with a timeout of 5000, then applies
     * UpdateMessageRead locally against the server's returned seq and state.
     */
    public Promise<VoidResult> sendReadState(Peer peer, Long messageMax) {
        return buildOutPeer(peer).flatMap(outPeer -> sendRequest(
                new RequestMessageRead(outPeer, messageMax), 5000L))
                .flatMap(res -> updates().applyRelatedUpdate(res.getSeq(), res.getState(), new UpdateMessageRead(peer.toApi(), messageMax)));
    }

    public Promise<VoidResult> editText(Peer peer, long rid, final String text) {
        // The rid is turned into a mid synchronously, before the request is built; editCaption and
        // setReaction do the same through getMessageMid.
        final UniqueId messageId = getMessageMid(peer, Long.valueOf(rid));
        return buildOutPeer(peer).flatMap(outPeer -> api(
                new RequestEditText(outPeer, messageId, text)))
                .flatMap(res -> updates().applyRelatedUpdate(res.getSeq(), res.getState(),
                        new UpdateMessageEdited(new ApiPeer(peer.getPeerType().toApi(), peer.getPeerId(), peer.getAccessHash()),
                                messageId, res.getDate())));
    }

    public Promise<VoidResult> editCaption(Peer peer, long rid, final String text) {
        final UniqueId messageId = getMessageMid(peer, Long.valueOf(rid));
        return buildOutPeer(peer).flatMap(outPeer -> api(
                new RequestEditCaption(outPeer, messageId, text)))
                .flatMap(res -> updates().applyRelatedUpdate(res.getSeq(), res.getState(),
                        new UpdateMessageEdited(new ApiPeer(peer.getPeerType().toApi(), peer.getPeerId(), peer.getAccessHash()),
                                messageId, res.getDate())));
    }

    /**
     * Adds (set) or takes back this user's reaction code to the stored message rid; the message
     * takes the reactions the server answers with, and the chat's other members get them too.
     */
    public Promise<VoidResult> setReaction(Peer peer, long rid, String code, boolean set) {
        final UniqueId messageId = getMessageMid(peer, Long.valueOf(rid));
        return buildOutPeer(peer).flatMap(outPeer -> api(
                new im.dlg.core.api.rpc.RequestMessageReaction(outPeer, messageId, code, set)))
                .flatMap(res -> updates().applyRelatedUpdate(res.getSeq(), res.getState(),
                        new im.dlg.core.api.updates.UpdateReactionsChanged(peer.toApi(), messageId, res.getReactions())));
    }

    public Promise<VoidResult> addFavourite(Peer peer) {
        // Unlike the edit calls, favouriting applies its FavouriteUpdate with applyUpdate, without
        // the server's seq and state; removeFavourite mirrors this with false.
        return buildOutPeer(peer).flatMap(outPeer -> api(
                new RequestFavouriteDialog(outPeer)))
                .flatMap(res -> updates().applyUpdate(new FavouriteUpdate(
                        new ApiPeer(peer.getPeerType().toApi(), peer.getPeerId(), peer.getAccessHash()),
                        true
                )));
    }

    public Promise<VoidResult> removeFavourite(Peer peer) {
        return buildOutPeer(peer).flatMap(outPeer -> api(
                new RequestUnfavouriteDialog(outPeer)))
                .flatMap(res -> updates().applyUpdate(new FavouriteUpdate(
                        new ApiPeer(peer.getPeerType().toApi(), peer.getPeerId(), peer.getAccessHash()),
                        false
                )));
    }

    /**
     * Adapts the callback-style request to a promise: the response resolves it, and an
     * RpcException fails it with that exception.
     */
    private Promise<Seq> sendRequest(final RpcRequest<Seq> request, final long timeout) {
        return new Promise<>(resolver -> request(request, new RpcCallback<Seq>() {
            @Override
            public void onResponse(Seq response) {
                resolver.resolve(response);
            }

            @Override
            public void onError(RpcException e) {
                resolver.error(e);
            }
        }, timeout));
    }

    /**
     * Two paths run side by side: every stored rid is removed locally through the router, and only
     * those already on the server also get a server deletion. For example, with rids [5, 6] where
     * only 5 is on the server, the router gets both and the deletion actor gets only the mid of 5.
     */
    public void deleteMessages(Peer peer, long[] rids) {
        List<UniqueId> references = new ArrayList<>();

        for (long rid : rids) {
            Message src = getMessage(peer, rid);
            if (src != null && src.isOnServer()) {
                references.add(getMessageMid(peer, Long.valueOf(rid)));
            }
        }

        // The local removal is not awaited; its failure is only logged, and the server deletion
        // below is queued regardless.
        deleteMessagesRequest(peer, rids, false).failure(error -> Logger2.error("MessagesModule", error));

        if (!references.isEmpty()) {
            // The actor gets a copy of the list, and nothing is sent when no message was on the
            // server.
            messageDeletionsActor.send(new MessageDeletionsActor.DeleteMessages(peer, CollectionUtils.copyOf(references)));
        }
    }

    public Promise<VoidResult> deleteMessagesForMe(Peer peer, long[] rids) {
        return deleteMessagesRequest(peer, rids, true);
    }

    /**
     * Drops rids that are not in the peer's store; when none remain, it succeeds without calling
     * the router.
     */
    private Promise<VoidResult> deleteMessagesRequest(Peer peer, long[] rids, boolean forMe) {
        ArrayList<Long> filtered = new ArrayList<Long>();

        for (long rid : rids) {
            Message src = getMessage(peer, rid);
            if (src != null) {
                filtered.add(rid);
            }
        }

        if (!filtered.isEmpty()) {
            return dialogsSequence.deleteMessages(peer, filtered, forMe);
        } else {
            return Promise.success(VoidResult.INSTANCE);
        }
    }

    public void clearHistory(Peer peer) {
        // The router clears the chat locally and the dialog deletions actor receives a Clear
        // command for the same peer.
        dialogsSequence.clearChat(peer);
        dialogDeletionsActor.send(new DialogDeletionsActor.Clear(peer));
    }

    public void refreshDialogs() {
        // The Refresh command is posted through the platform dispatcher rather than sent directly
        // from the caller's thread.
        PlatformRuntime.dispatch(() -> historyActor.send(new DialogsHistoryActor.Refresh()));
    }

    public Promise<Long> loadNextPage(Peer peer, long rid, int limit) {
        // Page loads go to the peer's history actor, creating it first if needed; the three page
        // calls differ only in direction around rid.
        return this.historyFor(peer).loadNext(rid, limit);
    }

    public Promise<Long> loadPreviousPage(Peer peer, long rid, int limit) {
        return this.historyFor(peer).loadPrevious(rid, limit);
    }

    public Promise<Long> loadAroundPage(Peer peer, long rid, int limit) {
        return this.historyFor(peer).loadAround(rid, limit);
    }

    public void loadHistory(Peer peer) {
        // Both the actor lookup and the load run inside the dispatched task, so a new actor may be
        // created there.
        PlatformRuntime.dispatch(() -> this.historyFor(peer).load());
    }

    @Override
    public void onEvent(Event event) {
        // Both events only make sure the peer's history actor exists; neither starts a load.
        if (event instanceof PeerChatOpened) {
            final PeerChatOpened opened = (PeerChatOpened) event;
            this.historyFor(opened.getPeer());
        } else if (event instanceof PeerChatPreload) {
            final PeerChatPreload preload = (PeerChatPreload) event;
            this.historyFor(preload.getPeer());
        }
    }

    /**
     * Each listener gets the peer and message in turn; an exception from one is logged and the
     * remaining listeners still run.
     */
    public void notifyListeners(Peer peer, Message message) {
        for (PairConsumer<Peer, Message> l : listeners) {
            try {
                l.accept(peer, message);
            } catch (Exception e) {
                Logger2.error("Messages", e);
            }
        }
    }

    public void addListener(PairConsumer<Peer, Message> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * getValue's result is dereferenced without a null check, so rid must be in this peer's store;
     * deleteMessages checks this through getMessage first.
     */
    public UniqueId getMessageMid(Peer peer, Long rid) {
        return getChatSubject(peer).getValue(rid).getMid();
    }

    public Promise<Map<UniqueId, MessageRef>> loadMessageRefs(final List<UniqueId> mids) {
        return midsStore.findRefs(mids);
    }

    public Promise<VoidResult> saveMessageRefs(final Map<UniqueId, MessageRef> refs) {
        return midsStore.saveRefs(refs);
    }

    /**
     * Forward and reply containers add all their referenced mids in input order, duplicates
     * included; other containers add nothing. Two replies to the same message therefore give that
     * mid twice.
     */
    public List<UniqueId> extractReferencedMidsOfContainers(final List<ApiMessageContainer> updates) {
        List<UniqueId> r = new ArrayList<>();
        for (ApiMessageContainer e : updates) {
            if (e.getReferences().isForward()) {
                r.addAll(((ApiMessageContainer.References.Forward) e.getReferences()).getReferencedMessages().getMids());
            } else if (e.getReferences().isReply()) {
                ApiMessageContainer.References.Reply s = (ApiMessageContainer.References.Reply) e.getReferences();
                r.addAll(s.getReferencedMessages().getMids());
            }
        }
        return r;
    }

    /**
     * Same extraction for raw message updates; MessageReceiver uses the result to choose which
     * referenced messages to load.
     */
    public List<UniqueId> extractReferencedMids(List<MessageUpdate> rawMessages) {
        List<UniqueId> r = new ArrayList<>();
        for (MessageUpdate e : rawMessages) {
            if (e.getReferences().isForward()) {
                r.addAll(((MessageUpdate.References.Forward) e.getReferences()).getReferencedMessages().getMids());
            } else if (e.getReferences().isReply()) {
                MessageUpdate.References.Reply s = (MessageUpdate.References.Reply) e.getReferences();
                r.addAll(s.getReferencedMessages().getMids());
            }
        }
        return r;
    }

    /**
     * Single-update form of the extraction above, giving an empty list when the update neither
     * forwards nor replies.
     */
    public List<UniqueId> extractReferencedMids(MessageUpdate rawMessage) {
        List<UniqueId> r = new ArrayList<>();
        if (rawMessage.getReferences().isForward()) {
            r.addAll(((MessageUpdate.References.Forward) rawMessage.getReferences()).getReferencedMessages().getMids());
        } else if (rawMessage.getReferences().isReply()) {
            MessageUpdate.References.Reply s = (MessageUpdate.References.Reply) rawMessage.getReferences();
            r.addAll(s.getReferencedMessages().getMids());
        }
        return r;
    }

    public Promise<MessageRef> loadMessageRef(UniqueId messageID) {
        return midsStore.findRef(messageID);
    }

    public Message getMessage(Peer peer, long rid) {
        return getChatSubject(peer).getValue(rid);
    }

    /**
     * Resolves refs through the mid index, reads each message from its own peer's store and keys
     * it by the stored message's mid; mids with no ref, or whose message is no longer stored, are
     * absent from the result.
     */
    public Promise<Map<UniqueId, Message>> loadMessagesByIds(final List<UniqueId> messageIds) {
        return loadMessageRefs(messageIds)
                .map(messages -> {
                    Map<UniqueId, Message> mp = new HashMap<>();
                    for (MessageRef ref : messages.values()) {
                        Message message = getChatSubject(ref.getPeer()).getValue(ref.getRid());
                        if (message != null) {
                            mp.put(message.getMid(), message);
                        }
                    }
                    return mp;
                });
    }
}
