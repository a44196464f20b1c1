package im.dlg.core.modules;

import im.dlg.core.api.ApiGroupPeer;
import im.dlg.core.api.ApiUserPeer;
import im.dlg.core.messages.MessageParser;
import im.dlg.core.modules.sequence.processor.UpdateHandler;
import im.dlg.core.network.parser.CbusUpdate;
import im.dlg.core.network.parser.ParsedMessage;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.Logger2;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.promise.Promise;
import im.dlg.runtime.promise.PromisesArray;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Applies the updates: those of the sequence stream, and those a module makes itself after a
 * request. Each update goes to every subscriber of getUpdates() and to the first handler that
 * takes it. The last sequence number and state are kept in the preferences.
 */
public class UpdatesModule {

    private static final String TAG = "UpdatesModule";
    private static final String KEY_SEQ = "updates.seq";
    private static final String KEY_STATE = "updates.state";

    private final ModuleContext context;
    private final List<UpdateHandler> handlers = new ArrayList<>();
    private final PublishSubject<Update> updates = PublishSubject.create();
    private final PublishSubject<CbusUpdate> weakUpdates = PublishSubject.create();
    private final MessageParser parser = new MessageParser();

    public UpdatesModule(ModuleContext context) {
        this.context = context;
    }

    public void addHandler(UpdateHandler handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }

    public Observable<Update> getUpdates() {
        return updates;
    }

    public Observable<CbusUpdate> getWeakUpdates() {
        return weakUpdates;
    }

    public int getSeq() {
        return context.getPreferences().getInt(KEY_SEQ, 0);
    }

    public byte[] getState() {
        return context.getPreferences().getBytes(KEY_STATE);
    }

    /**
     * Resolves with the handler's outcome; an update no handler takes resolves at once.
     */
    public Promise<VoidResult> applyUpdate(Update update) {
        updates.onNext(update);
        List<UpdateHandler> list;
        synchronized (handlers) {
            list = new ArrayList<>(handlers);
        }
        for (UpdateHandler handler : list) {
            Promise<VoidResult> res = handler.handleUpdate(update);
            if (res != null) {
                return res;
            }
        }
        return Promise.success(VoidResult.INSTANCE);
    }

    /**
     * Applies an update that came with a sequence number and state (from the stream, or from a
     * request's response). A number higher than the kept one replaces it, with the state.
     */
    public Promise<VoidResult> applyRelatedUpdate(int seq, byte[] state, Update update) {
        synchronized (this) {
            if (seq > getSeq()) {
                context.getPreferences().putInt(KEY_SEQ, seq);
                context.getPreferences().putBytes(KEY_STATE, state);
            }
        }
        return applyUpdate(update);
    }

    /**
     * One frame of the sequence stream: a SeqUpdate box (seq, state, update header, update body).
     * The body is read by MessageParser, the protocol's header table; a frame that is no update is
     * logged and dropped.
     */
    public void onSeqUpdate(byte[] data) {
        try {
            SeqUpdate box = BserParser.parse(new SeqUpdate(), data);
            ParsedMessage parsed = parser.parseByType(box.getUpdateHeader(), box.getUpdate());
            if (parsed instanceof Update) {
                applyRelatedUpdate(box.getSeq(), box.getState(), (Update) parsed)
                        .failure(e -> Logger2.error(TAG, e));
            } else {
                Logger2.warn(TAG, "Not an update: header " + box.getUpdateHeader());
            }
        } catch (IOException e) {
            Logger2.error(TAG, e);
        }
    }

    /**
     * Loads the users a response names that are not known yet, and the groups it names; resolves
     * once all are in their view models.
     */
    public Promise<VoidResult> loadRequiredPeers(List<ApiUserPeer> users, List<ApiGroupPeer> groups) {
        List<Promise<VoidResult>> loads = new ArrayList<>();
        List<Integer> uids = new ArrayList<>();
        for (ApiUserPeer user : users) {
            if (context.getUsersModule().find(user.getUid()) == null) {
                uids.add(user.getUid());
            }
        }
        if (!uids.isEmpty()) {
            loads.add(context.getUsersModule().loadUsers(uids).map(r -> VoidResult.INSTANCE));
        }
        for (ApiGroupPeer group : groups) {
            int groupId;
            try {
                groupId = group.getGroupId();
            } catch (IOException e) {
                return Promise.failure(e);
            }
            loads.add(context.getGroupsModule().loadGroup(groupId).map(r -> VoidResult.INSTANCE));
        }
        return PromisesArray.ofPromises(loads).zip().map(r -> VoidResult.INSTANCE);
    }

    public void onWeakUpdate(long timestamp, CbusUpdate update) {
        weakUpdates.onNext(update);
    }

    /**
     * The frame of one sequence update: seq in field 1, state in field 2, the update's header in
     * field 3 and its bser body in field 4.
     */
    public static class SeqUpdate extends BserObject {

        private int seq;
        private byte[] state;
        private int updateHeader;
        private byte[] update;

        public SeqUpdate(int seq, byte[] state, int updateHeader, byte[] update) {
            this.seq = seq;
            this.state = state;
            this.updateHeader = updateHeader;
            this.update = update;
        }

        public SeqUpdate() {
        }

        public int getSeq() {
            return seq;
        }

        public byte[] getState() {
            return state;
        }

        public int getUpdateHeader() {
            return updateHeader;
        }

        public byte[] getUpdate() {
            return update;
        }

        @Override
        public void read(BserValues values) throws IOException {
            seq = values.getInt(1);
            state = values.getBytes(2);
            updateHeader = values.getInt(3);
            update = values.getBytes(4);
        }

        @Override
        public void write(BserWriter writer) throws IOException {
            writer.writeInt(1, seq);
            writer.writeBytes(2, state);
            writer.writeInt(3, updateHeader);
            writer.writeBytes(4, update);
        }
    }
}
