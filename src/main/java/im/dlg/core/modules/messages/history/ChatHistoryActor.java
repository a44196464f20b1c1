package im.dlg.core.modules.messages.history;

import im.dlg.core.api.rpc.RequestLoadHistory;
import im.dlg.core.api.updates.MessageUpdate;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.Peer;
import im.dlg.core.modules.ModuleActor;
import im.dlg.core.modules.ModuleContext;
import im.dlg.runtime.Logger2;
import im.dlg.runtime.actors.ask.AskMessage;
import im.dlg.runtime.promise.Promise;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one chat's history from the server into the chat's stored list, a page at a time. A page
 * is asked for by date: older (next) or newer (previous) than a stored message, date 0 meaning
 * the newest. Each page resolves with the rid of its furthest message, or the starting rid when
 * the server has no more.
 */
public class ChatHistoryActor extends ModuleActor {

    private static final String TAG = "ChatHistoryActor";
    private static final int PAGE = 40;

    private final Peer peer;
    private boolean loaded;

    public ChatHistoryActor(Peer peer, ModuleContext context) {
        super(context);
        this.peer = peer;
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof Load) {
            if (loaded) {
                return;
            }
            loaded = true;
            load(0, false, PAGE).failure(e -> {
                Logger2.error(TAG, e);
                self().send(new LoadFailed());
            });
        } else if (message instanceof LoadFailed) {
            loaded = false;
        }
    }

    @Override
    public Promise onAsk(Object message) throws Exception {
        if (message instanceof LoadNext) {
            LoadNext m = (LoadNext) message;
            return load(dateOf(m.rid), false, m.limit).flatMap(page -> ridOf(page, false, m.rid));
        } else if (message instanceof LoadPrevious) {
            LoadPrevious m = (LoadPrevious) message;
            return load(dateOf(m.rid), true, m.limit).flatMap(page -> ridOf(page, true, m.rid));
        } else if (message instanceof LoadAround) {
            LoadAround m = (LoadAround) message;
            long date = dateOf(m.rid);
            return load(date, false, m.limit).flatMap(older -> load(date, true, m.limit)).map(newer -> m.rid);
        }
        return super.onAsk(message);
    }

    /**
     * The date of the stored message rid; 0 (the newest page) when it is not stored.
     */
    private long dateOf(long rid) {
        Message m = context().getMessagesModule().getMessage(peer, rid);
        return m == null ? 0 : m.getDate();
    }

    /**
     * Asks the server for up to limit messages older (or, when forward, newer) than date, and
     * stores them.
     */
    private Promise<List<MessageUpdate>> load(long date, boolean forward, int limit) {
        return api(new RequestLoadHistory(context().getOutPeer(peer), date, forward, limit)).flatMap(res -> {
            List<MessageUpdate> page = new ArrayList<>(res.getHistory());
            if (page.isEmpty()) {
                return Promise.success(page);
            }
            return context().getMessageReceiver().receiveMessages(peer.toApi(), page).map(v -> page);
        });
    }

    /**
     * The stored rid of the page's oldest message (or newest, when forward).
     */
    private Promise<Long> ridOf(List<MessageUpdate> page, boolean forward, long rid) {
        MessageUpdate edge = null;
        for (MessageUpdate u : page) {
            if (edge == null || (forward ? u.getDate() > edge.getDate() : u.getDate() < edge.getDate())) {
                edge = u;
            }
        }
        if (edge == null) {
            return Promise.success(rid);
        }
        return context().getMessagesModule().loadMessageRef(edge.getMid()).map(ref -> ref == null ? rid : ref.getRid());
    }

    public static class Load {
    }

    private static class LoadFailed {
    }

    public static class LoadNext implements AskMessage<Long> {

        final long rid;
        final int limit;

        public LoadNext(long rid, int limit) {
            this.rid = rid;
            this.limit = limit;
        }
    }

    public static class LoadPrevious implements AskMessage<Long> {

        final long rid;
        final int limit;

        public LoadPrevious(long rid, int limit) {
            this.rid = rid;
            this.limit = limit;
        }
    }

    public static class LoadAround implements AskMessage<Long> {

        final long rid;
        final int limit;

        public LoadAround(long rid, int limit) {
            this.rid = rid;
            this.limit = limit;
        }
    }
}
