/*
 * Holds one chat-list row and converts it to and from bser. A blank instance from CREATOR is
 * filled field by field in parse, and serialize writes the same numbered fields back. The list
 * reads the entry's key from getEngineId and its order from sortKey. Several getters are aliases
 * that return the same field under another name (title, unread count, date). Optional fields 4, 5
 * and 11 are written only when set and come back null when absent.
 */
package im.dlg.core.entity;

import im.dlg.core.entity.content.AbsContent;
import im.dlg.core.entity.content.MessageContent;
import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.lists.SortedListItem;
import im.dlg.runtime.model.Identifiable;

import java.io.IOException;

/**
 * One entry of the chat list: the peer with its title, subtitle and avatar, the unread count and
 * the last message (rid, type, text, content, state, sender, date), then mute state, pinned and
 * archived dates and the favourite flag. Stored in fields 1 to 17 in that order; the content as
 * kind (18) and bytes (10). An entry is kept in the list under its peer's unique id.
 */
public class Dialog extends BserObject implements SortedListItem, Identifiable {

    public static final BserCreator<Dialog> CREATOR = Dialog::new;

    private Peer peer;
    private long weight;
    private String title;
    private String subtitle;
    private Avatar avatar;
    private int unreadCount;
    private long rid;
    private MessageType messageType;
    private String text;
    private AbsContent content;
    private MessageState messageState;
    private int senderId;
    private long date;
    private int muteState;
    private long pinnedDate;
    private long archivedDate;
    private boolean favourite;

    /**
     * The content parameter is typed MessageContent but stored as AbsContent, so any value passed
     * here must also be an AbsContent or the cast throws ClassCastException.
     */
    public Dialog(Peer peer, long weight, String title, String subtitle, Avatar avatar, int unreadCount,
                  long rid, MessageType messageType, String text, MessageContent content,
                  MessageState messageState, int senderId, long date, int muteState, long pinnedDate,
                  long archivedDate, boolean favourite) {
        this.peer = peer;
        this.weight = weight;
        this.title = title;
        this.subtitle = subtitle;
        this.avatar = avatar;
        this.unreadCount = unreadCount;
        this.rid = rid;
        this.messageType = messageType;
        this.text = text;
        this.content = (AbsContent) content;
        this.messageState = messageState;
        this.senderId = senderId;
        this.date = date;
        this.muteState = muteState;
        this.pinnedDate = pinnedDate;
        this.archivedDate = archivedDate;
        this.favourite = favourite;
    }

    /**
     * Blank instance for CREATOR; parse then fills every field.
     */
    private Dialog() {

    }

    public Peer getPeer() {
        return peer;
    }

    @Override
    public long getEngineId() {
        // This is the key under which the list stores the entry, and getId returns the same value,
        // so peer must be set before either is called.
        return peer.getUniqueId();
    }

    public long getId() {
        return peer.getUniqueId();
    }

    public long getWeight() {
        return weight;
    }

    public String getTitle() {
        return title;
    }

    public String getDialogTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getCounter() {
        return unreadCount;
    }

    public long getRid() {
        return rid;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getText() {
        return text;
    }

    public AbsContent getContent() {
        return content;
    }

    public MessageState getMessageState() {
        return messageState;
    }

    public int getStateId() {
        // A missing state (field 11 absent) reads as UNKNOWN's value instead of throwing.
        return messageState == null ? MessageState.UNKNOWN.getValue() : messageState.getValue();
    }

    public int getSenderId() {
        return senderId;
    }

    public long getDate() {
        return date;
    }

    public long getLastMessageDate() {
        return date;
    }

    /**
     * The chat list sorts by the last message's date.
     */
    public long getSort() {
        return date;
    }

    @Override
    public long sortKey() {
        // Weight is stored but plays no part in ordering; only the last message date does.
        return getSort();
    }

    public int getMuteState() {
        return muteState;
    }

    public long getPinnedDate() {
        return pinnedDate;
    }

    public boolean isPinned() {
        // A pinned date of 0 means not pinned; any other value, even a negative one, counts as
        // pinned.
        return pinnedDate != 0;
    }

    public long getArchivedDate() {
        return archivedDate;
    }

    public boolean isFavourite() {
        return favourite;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        peer = values.getObj(1, Peer.CREATOR.createInstance());
        weight = values.getLong(2);
        title = values.getString(3);
        subtitle = values.optString(4);
        avatar = values.optObj(5, Avatar.CREATOR.createInstance());
        unreadCount = values.getInt(6);
        rid = values.getLong(7);
        // The message type is stored as its enum ordinal, so reordering or inserting MessageType
        // constants changes what existing stored entries decode to, and an out-of-range number
        // throws ArrayIndexOutOfBoundsException.
        messageType = MessageType.values()[values.getInt(8)];
        text = values.getString(9);
        // Content is rebuilt from its kind in field 18 and its bytes in field 10, the pair that
        // serialize writes last and tenth.
        content = AbsContent.load(values.getInt(18), values.getBytes(10));
        Integer state = values.optInt(11);
        // Field 11 may be absent, which leaves the state null; an unknown number maps to UNKNOWN
        // via fromValue.
        messageState = state == null ? null : MessageState.fromValue(state);
        senderId = values.getInt(12);
        date = values.getLong(13);
        muteState = values.getInt(14);
        pinnedDate = values.getLong(15);
        archivedDate = values.getLong(16);
        favourite = values.getBool(17);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, peer);
        writer.writeLong(2, weight);
        writer.writeString(3, title);
        // Subtitle, avatar and message state are written only when set, matching the optional
        // reads in parse.
        if (subtitle != null) {
            writer.writeString(4, subtitle);
        }
        if (avatar != null) {
            writer.writeObject(5, avatar);
        }
        writer.writeInt(6, unreadCount);
        writer.writeLong(7, rid);
        writer.writeInt(8, messageType.ordinal());
        writer.writeString(9, text);
        // Content must be non-null here, as its bytes are written unconditionally.
        writer.writeBytes(10, content.toByteArray());
        if (messageState != null) {
            writer.writeInt(11, messageState.getValue());
        }
        writer.writeInt(12, senderId);
        writer.writeLong(13, date);
        writer.writeInt(14, muteState);
        writer.writeLong(15, pinnedDate);
        writer.writeLong(16, archivedDate);
        writer.writeBool(17, favourite);
        // The content kind goes last under field 18; parse still reads it together with field 10,
        // since fields are looked up by number, not by position.
        writer.writeInt(18, AbsContent.kindOf(content));
    }
}
