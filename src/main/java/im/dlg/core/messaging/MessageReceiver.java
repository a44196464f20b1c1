/*
 * Turns batches of server message updates into stored Message objects, and passes them, along with
 * a set of other chat-related updates, to the messages module's dialogs router. receiveMessages
 * looks up existing local ids for the incoming mids and loads the messages they reply to or
 * forward. It then fills in forwarded originals from the update itself and gives a fresh local id
 * to every mid that has none. The new refs are saved, and only then is the whole batch handed to
 * the router. handleUpdate filters updates by type and sends the matching ones to the same router,
 * and loadDialogs and loadMore delegate to it too.
 */
package im.dlg.core.messaging;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.api.updates.FavouriteUpdate;
import im.dlg.core.api.updates.MessageUpdate;
import im.dlg.core.api.updates.PinUpdate;
import im.dlg.core.api.updates.SendVoice;
import im.dlg.core.api.updates.UpdateChatArchived;
import im.dlg.core.api.updates.UpdateChatClear;
import im.dlg.core.api.updates.UpdateChatDelete;
import im.dlg.core.api.updates.UpdateMessageDelete;
import im.dlg.core.api.updates.UpdateMessageEdited;
import im.dlg.core.api.updates.UpdateMessageRead;
import im.dlg.core.api.updates.UpdateMessageReceived;
import im.dlg.core.api.updates.UpdateMessageSent;
import im.dlg.core.api.updates.UpdateMessageReadByPeer;
import im.dlg.core.api.updates.UpdateMessageContentChanged;
import im.dlg.core.api.updates.UpdateReactionsChanged;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageRef;
import im.dlg.core.entity.MessageState;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.Peers;
import im.dlg.core.entity.content.AbsContent;
import im.dlg.core.modules.AbsModule;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.modules.sequence.processor.UpdateHandler;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.ids.UniqueId;
import im.dlg.runtime.promise.Promise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageReceiver extends AbsModule implements UpdateHandler {

    public MessageReceiver(ModuleContext messenger) {
        super(messenger);
    }

    public Promise<VoidResult> loadDialogs() {
        return context().getMessagesModule().getDialogsSequence().loadDialogs();
    }

    /**
     * Builds one Message per update, in update order, all delivered to the router under the single
     * destination dest; the returned promise follows the whole chain down to the router's
     * onMessages call.
     */
    public Promise<VoidResult> receiveMessages(ApiPeer peer, List<MessageUpdate> updates) {

        Peer dest = Peers.fromApi(peer);
        final ArrayList<Message> messages = new ArrayList<>();
        final Map<UniqueId, MessageRef> refs = new HashMap<>();

        // Collects the mids that these updates reply to or forward before any loading, so the
        // referenced messages can be fetched in one call further down.
        List<UniqueId> midsR = context().getMessagesModule().extractReferencedMids(updates);
        List<UniqueId> ids = new ArrayList<>(updates.size());

        // ids keeps the same order as updates; add(i, …) appends, because the list already holds
        // exactly i items when it runs.
        for (int i = 0; i < updates.size(); i++) {
            ids.add(i, updates.get(i).getMid());
        }

        // res maps each incoming mid that already has a local ref to that ref; mids maps
        // referenced mids to loaded messages and is extended in place by the forward loop below.
        return context().getMessagesModule().loadMessageRefs(ids).flatMap(res -> context().getReferencesModule()
                .loadMessages(midsR, 1)
                .flatMap(mids -> {
                    // forwarded messages not on this device are taken from the forward itself
                    for (MessageUpdate u : updates) {
                        if (u.getReferences().isForward()) {
                            for (MessageUpdate o : u.getReferences().getReferencedMessages().getMessages()) {
                                // A referenced message loaded from local storage is kept as is;
                                // only absent originals are built from the forward payload, using
                                // its date for all three date slots, state SENT and a null
                                // attachment state.
                                if (!mids.containsKey(o.getMid())) {
                                    mids.put(o.getMid(), new Message(o.getDate(), o.getDate(), o.getDate(), o.getMid(), o.getSenderUid(),
                                            Peers.fromApi(o.getPeer()), MessageState.SENT, AbsContent.fromApi(o.getMessage()), null));
                                }
                            }
                        }
                    }
                    for (MessageUpdate u : updates) {
                        AbsContent content = AbsContent.fromApi(u.getMessage());

                        UniqueId rid = u.getMid();

                        // A known mid reuses its stored local id, so a repeated delivery of the
                        // same message lands on the same row; an unknown mid gets a fresh
                        // timestamp id and a new ref queued in refs for saving.
                        MessageRef ref = res.get(rid);
                        Long dbId;
                        if (ref != null) {
                            dbId = ref.getRid();
                        } else {
                            dbId = context().getMessagesModule().getTimestamp();
                            refs.put(rid, new MessageRef(Peers.fromApi(u.getPeer()), dbId));
                        }

                        // Messages sent by this user start as SENT and all others as UNKNOWN; the
                        // attachment state is built from the references and the mids map, which by
                        // now also holds the forwarded originals.
                        Message message = new Message(dbId, u.getDate(),
                                u.getDate(), rid, u.getSenderUid(), Peers.fromApi(u.getPeer()),
                                (myUid() == u.getSenderUid() ? MessageState.SENT : MessageState.UNKNOWN),
                                content, Message.AttachmentState.fromApi(u.getReferences(), mids));

                        messages.add(message);
                    }
                    // New refs are saved before the router sees the messages, and the router is
                    // called only once the save's promise succeeds.
                    return context().getMessagesModule().getMidsStore().saveNewRefs(refs)
                            .flatMap(res1 -> context().getMessagesModule().getDialogsSequence().onMessages(dest, messages));
                }));
    }

    public Promise<VoidResult> loadMore() {
        return context().getMessagesModule().getDialogsSequence().loadMore();
    }

    @Override
    public Promise<VoidResult> handleUpdate(Update update) {
        // Only these update types go to the dialogs router, and they all share its single onUpdate
        // entry point.
        if (update instanceof MessageUpdate
                || update instanceof UpdateMessageDelete
                || update instanceof UpdateChatClear
                || update instanceof UpdateChatDelete
                || update instanceof UpdateMessageSent
                || update instanceof SendVoice
                || update instanceof UpdateMessageRead
                || update instanceof PinUpdate
                || update instanceof UpdateMessageEdited
                || update instanceof UpdateMessageReceived
                || update instanceof UpdateChatArchived
                || update instanceof FavouriteUpdate
                || update instanceof UpdateMessageReadByPeer
                || update instanceof UpdateMessageContentChanged
                || update instanceof UpdateReactionsChanged) {
            return context().getMessagesModule().getDialogsSequence().onUpdate(update);
        }

        // Any other update type yields null rather than a promise.
        return null;
    }
}
