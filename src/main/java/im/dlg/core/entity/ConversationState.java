package im.dlg.core.entity;

import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.function.Function;
import im.dlg.runtime.storage.KeyValueItem;

import java.io.IOException;

/**
 * Stored read state of one chat, kept under the peer's unique id (field 1): up to which date this
 * user has read the chat (field 2), and up to which date the other side has read (field 3) and
 * received (field 4) this user's messages. A chat never seen has all dates 0.
 */
public class ConversationState extends BserObject implements KeyValueItem {

    public static final BserCreator<ConversationState> CREATOR = ConversationState::new;
    public static final Function<Long, ConversationState> DEFAULT_CREATOR = id -> new ConversationState(id, 0, 0, 0);

    private long peerUniqueId;
    private long inReadDate;
    private long outReadDate;
    private long outReceiveDate;

    public ConversationState(long peerUniqueId, long inReadDate, long outReadDate, long outReceiveDate) {
        this.peerUniqueId = peerUniqueId;
        this.inReadDate = inReadDate;
        this.outReadDate = outReadDate;
        this.outReceiveDate = outReceiveDate;
    }

    private ConversationState() {

    }

    public long getPeerUniqueId() {
        return peerUniqueId;
    }

    @Override
    public long getEngineId() {
        return peerUniqueId;
    }

    public long getInReadDate() {
        return inReadDate;
    }

    /**
     * The date this user has read the chat up to (the in-read date).
     */
    public long lastReadDate() {
        return inReadDate;
    }

    public long getOutReadDate() {
        return outReadDate;
    }

    public long getOutReceiveDate() {
        return outReceiveDate;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        peerUniqueId = values.getLong(1);
        inReadDate = values.getLong(2);
        outReadDate = values.getLong(3);
        outReceiveDate = values.getLong(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, peerUniqueId);
        writer.writeLong(2, inReadDate);
        writer.writeLong(3, outReadDate);
        writer.writeLong(4, outReceiveDate);
    }
}
