/*
 * Pages through the server's chat list and writes each chat into local storage. Paging state lives
 * in this actor and is changed only by the PageLoaded message it sends itself. Each page is stored
 * chat by chat: the top message first, then the unread count and favourite flag.
 */
package im.dlg.core.modules.messages.history;

import im.dlg.core.api.ApiDialog;
import im.dlg.core.api.rpc.RequestLoadDialogs;
import im.dlg.core.api.updates.MessageUpdate;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.Peers;
import im.dlg.core.modules.ModuleActor;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.modules.messages.router.MessagesRouter;
import im.dlg.runtime.Logger2;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.promise.Promise;
import im.dlg.runtime.promise.PromisesArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the chat list from the server a page at a time, newest chats first. Each chat's last
 * message is stored in its chat, then its unread count and favourite flag are set. Refresh starts
 * again from the newest; LoadMore goes on below the oldest chat loaded, until a page comes back
 * short.
 */
public class DialogsHistoryActor extends ModuleActor {

    private static final String TAG = "DialogsHistoryActor";
    private static final int PAGE = 20;

    /**
     * The date of the oldest top message on the last page, where LoadMore continues. It starts at
     * 0, so a LoadMore before any page asks for the newest chats, like Refresh.
     */
    private long nextDate;
    /**
     * Set when a page came back with fewer than PAGE chats; LoadMore then does nothing until a
     * Refresh returns a full page.
     */
    private boolean finished;

    public DialogsHistoryActor(ModuleContext context) {
        super(context);
    }

    @Override
    public void onReceive(Object message) {
        // Sent without waiting, so a failure is only logged and the paging state stays as it was.
        if (message instanceof Refresh || message instanceof LoadMore) {
            load(message).failure(e -> Logger2.error(TAG, e));
        } else if (message instanceof PageLoaded) {
            PageLoaded m = (PageLoaded) message;
            nextDate = m.nextDate;
            finished = m.finished;
        }
    }

    @Override
    public Promise onAsk(Object message) throws Exception {
        // Asked the same way, but the caller gets the promise and sees both success and failure.
        if (message instanceof Refresh || message instanceof LoadMore) {
            return load(message);
        }
        return super.onAsk(message);
    }

    private Promise<VoidResult> load(Object message) {
        // Date 0 asks the server for its newest chats, which is what Refresh always does.
        long date = 0;
        if (message instanceof LoadMore) {
            if (finished) {
                return Promise.success(VoidResult.INSTANCE);
            }
            date = nextDate;
        }
        return api(new RequestLoadDialogs(date, PAGE)).flatMap(res -> {
            List<ApiDialog> dialogs = res.getDialogs();
            // Chats without a top message do not count. If no chat on the page has one, oldest
            // stays 0 and the next LoadMore starts from the newest again.
            long oldest = 0;
            for (ApiDialog d : dialogs) {
                if (d.getTopMessage() != null && (oldest == 0 || d.getTopMessage().getDate() < oldest)) {
                    oldest = d.getTopMessage().getDate();
                }
            }
            // The paging state is updated through a message to self, so the fields change only
            // while the actor is handling a message. The page counts as the last one when it is
            // short: with PAGE 20, a page of 13 sets finished.
            self().send(new PageLoaded(oldest, dialogs.size() < PAGE));
            // Every chat on the page is stored, and the result resolves after each store has
            // resolved.
            return PromisesArray.of(dialogs).mapPromise(this::store).zip().map(r -> VoidResult.INSTANCE);
        });
    }

    private Promise<VoidResult> store(ApiDialog d) {
        Peer peer = Peers.fromApi(d.getPeer());
        MessagesRouter router = context().getMessagesModule().getDialogsSequence();
        // A chat without a top message skips message storage and goes straight to its unread count
        // and favourite flag.
        Promise<VoidResult> top = d.getTopMessage() == null ? Promise.success(VoidResult.INSTANCE)
                : context().getMessageReceiver().receiveMessages(d.getPeer(), Collections.singletonList(d.getTopMessage()));
        return top.map(v -> {
            // The count and flag are set only after the top message has been stored, so they are
            // applied on top of the entry that storing the message produced.
            router.onUnreadCount(peer, d.getUnreadCount());
            router.onFavourite(peer, d.isFavourite());
            return VoidResult.INSTANCE;
        });
    }

    public static class Refresh {
    }

    public static class LoadMore {
    }

    private static class PageLoaded {

        final long nextDate;
        final boolean finished;

        PageLoaded(long nextDate, boolean finished) {
            this.nextDate = nextDate;
            this.finished = finished;
        }
    }
}
