/*
 * Pages the user's call history down from the server in pages of 20 and hands each page, converted
 * to CallHistoryItem objects, to the store's history actor. The paging cursor and the loaded and
 * inited flags are kept in preferences, so paging resumes after a restart. On start the actor asks
 * itself for a first page unless history was already inited, in which case it only tells the store
 * it is loaded. The in-memory loading flag and the loaded flag together keep at most one page
 * request in flight and stop paging after the last page. Ask requests carrying calls are passed on
 * to the store.
 */
package im.dlg.sdk.core.calls;

import im.dlg.core.api.ApiCall;
import im.dlg.core.api.OutPeer;
import im.dlg.core.api.rpc.RequestLoadCallHistory;
import im.dlg.core.rpc.LoadCalls;
import im.dlg.core.modules.ModuleActor;
import im.dlg.core.modules.ModuleContext;
import im.dlg.runtime.Logger2;
import im.dlg.runtime.promise.Promise;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CallHistoryActor extends ModuleActor {

    private CallHistoryModule store;

    /**
     * Server cursor for the next page; null until a page with a next offset arrives, and again
     * after a reset.
     */
    private byte[] offset;
    private boolean loaded;
    /**
     * Kept only in memory, so a restart during a request never leaves paging blocked.
     */
    private boolean loading = false;

    public CallHistoryActor(CallHistoryModule sdk, ModuleContext actorContext) {
        super(actorContext);
        store = sdk;
    }

    @Override
    public void preStart() {
        offset = preferences().getBytes(Storage.OFFSET);
        loaded = preferences().getBool(Storage.LOADED, false);

        // INITED is only set by saveState, which runs after a page is handled or on reset.
        if (!preferences().getBool(Storage.INITED, false)) {
            self().send(new LoadNextPageMessage());
        } else {
            store.markLoaded();
        }
    }

    private void resetHistory() {
        // Persists loaded=true before clearing the cursor, so loadNextPage ignores later page
        // messages until the flag changes.
        saveState(true);
        offset = null;
        preferences().putBytes(Storage.OFFSET, offset);
    }

    private void loadNextPage() {
        // Drops the message while a request is running or after the last page, so repeated
        // messages never cause duplicate requests.
        if (loaded || loading) {
            return;
        }
        loading = true;
        loadPage(offset, 20);
    }

    private Promise<LoadCalls> requestCalls(byte[] offset, int limit) {
        // Chaining on loadRequiredPeers means the page is handled only after the users and groups
        // it names have been loaded.
        return api(new RequestLoadCallHistory(offset, limit))
                .chain(r -> updates().loadRequiredPeers(r.getUsers(), r.getGroups()));
    }

    private Promise<LoadCalls> loadPage(byte[] offset, int limit) {
        return requestCalls(offset, limit)
                .then(r -> {
                    byte[] nextOffset = r.getNextOffset();
                    // A null next offset marks the end; the old cursor is left in place rather
                    // than overwritten.
                    if (nextOffset != null) {
                        this.offset = nextOffset;
                        preferences().putBytes(Storage.OFFSET, this.offset);
                    } else {
                        loaded = true; // the last page
                    }
                    saveCalls(r.getCalls());

                })
                .failure(error -> {
                    loading = false; // the page is asked for again
                    Logger2.error("CallHistoryActor.class", error);
                });
    }

    private void loadFirstPage() {
        // the newest call alone; the pages' saved offset and end stay
        requestCalls(null, 1).then(r -> { for (ApiCall call : r.getCalls()) store.getCallHistoryActor().loadCalls(Collections.singletonList(toCallItem(call))); });
    }

    private void saveCalls(List<ApiCall> calls) {
        ArrayList<CallHistoryItem> items = new ArrayList<>();
        for (ApiCall call : calls) {
            items.add(toCallItem(call));
        }

        // An empty page ends paging at once. Otherwise fewer than 20 items also counts as the end:
        // 7 items saves loaded=true, while 20 items with a next offset keeps loaded=false.
        if(items.size() > 0) {
            store.getCallHistoryActor().loadCalls(items)
                    .then(saved -> saveState(loaded || items.size() < 20));
        } else {
            saveState(true);
        }
        // Cleared before the store finishes saving, so the next page may be requested while the
        // previous save is still running.
        loading = false;
    }

    private void saveState(Boolean loaded) {
        this.loaded = loaded;
        preferences().putBool(Storage.LOADED, loaded);
        preferences().putBool(Storage.INITED, true);
    }

    @Override
    public void onReceive(Object m) {
        if (m instanceof ResetHistoryMessage) {
            resetHistory();
        } else if (m instanceof LoadNextPageMessage) {
            loadNextPage();
        } else if (m instanceof InitialLoadMessage) {
            loadFirstPage();
        } else {
            super.onReceive(m);
        }
    }

    @Override
    public Promise onAsk(Object message) throws Exception {
        if (message instanceof LoadCallsRequest) {
            Logger2.debug("CallHistoryActor.class", "[onAsk][onCallsLoaded]");
            LoadCallsRequest loadCallsRequest = (LoadCallsRequest) message;
            // The store does the work; this actor only routes the request and returns the store's
            // promise.
            return store.onCallsLoaded(loadCallsRequest.getCalls());
        } else {
            return super.onAsk(message);
        }
    }

    private CallHistoryItem toCallItem(ApiCall value) {
        return new CallHistoryItem(value.getId(),
                toPeer(value.getInitiator()),
                toPeer(value.getRecipient()),
                value.getDate(),
                value.getDuration(),
                value.getAnswered(),
                value.getFinished(),
                value.getDisplayName(),
                value.getRejected());
    }

    private Peer toPeer(OutPeer value) {
        CallPeerKind callPeerKind;

        switch (value.getType()) {
            case PRIVATE:
                callPeerKind = CallPeerKind.PRIVATE;
                break;
            case GROUP:
                callPeerKind = CallPeerKind.GROUP;
                break;
            case ENCRYPTEDPRIVATE:
                callPeerKind = CallPeerKind.PRIVATE_ENCRYPTED;
                break;
            case SIP:
                callPeerKind = CallPeerKind.SIP;
                break;
            // Any peer type not listed falls back to PRIVATE.
            default:
                callPeerKind = CallPeerKind.PRIVATE;
                break;
        }

        return new Peer(value.getId(), callPeerKind, value.getStringId());
    }

    static class Storage {
        static final String OFFSET = "calls_history_offset_3";
        static final String LOADED = "calls_history_loaded_3";
        static final String INITED = "calls_history_inited_3";
    }

    static class LoadNextPageMessage {
    }

    static class InitialLoadMessage {
    }

    static class ResetHistoryMessage {
    }
}
