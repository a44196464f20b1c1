/*
 * Models a chat message for local storage and its bser round trip, along with the forwarded or
 * replied messages nested inside it. parse fills a blank instance from CREATOR (PARSER is the same
 * creator), and serialize writes the numbered fields back. The chat list keys entries by rid and
 * orders them by sort date. Edits are made by copying: withContent and withReactions build new
 * instances rather than modifying this one. AttachmentState nests whole Message objects, so
 * serializing a message also serializes the ones it forwards or replies to.
 */
package im.dlg.core.entity;

import im.dlg.core.api.updates.MessageUpdate;
import im.dlg.core.entity.content.AbsContent;
import im.dlg.core.entity.content.TextContent;
import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;
import im.dlg.runtime.lists.SortedListItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One message of a chat, kept in the chat's list under its local random id (rid). Fields: rid 1,
 * sort date 2, date 3, server mid 4 (absent until sent), sender 5, peer 6, state 7, content kind 8
 * and bytes 9, attachments 10 (kind 11: 1 forward, 2 reply), edit date 12, pinned 13, content
 * version 14, reactions 15.
 */
public class Message extends BserObject implements SortedListItem {

    public static final BserCreator<Message> CREATOR = Message::new;
    public static final BserCreator<Message> PARSER = CREATOR;

    private long rid;
    private long sortDate;
    private long date;
    /**
     * Null until the server assigns an id; serialize then omits field 4, and parse restores null.
     */
    private UniqueId mid;
    private int senderId;
    private Peer peer;
    private MessageState messageState;
    private AbsContent content;
    private AttachmentState attachments;
    private long editDate;
    private boolean pinned;
    /**
     * Starts at 0 for a constructed message and rises by one with each withContent call.
     */
    private int contentVersion;
    /**
     * Starts empty, so a constructed message writes an empty repeated field 15.
     */
    private List<im.dlg.core.api.MessageReaction> reactions = new ArrayList<>();

    public Message(long rid, long sortDate, long date, UniqueId mid, int senderId, Peer peer,
                   MessageState messageState, AbsContent content, AttachmentState attachments) {
        this.rid = rid;
        this.sortDate = sortDate;
        this.date = date;
        this.mid = mid;
        this.senderId = senderId;
        this.peer = peer;
        this.messageState = messageState;
        this.content = content;
        this.attachments = attachments;
    }

    /**
     * Blank instance for CREATOR and for the nested lists that parse fills.
     */
    private Message() {

    }

    public long getRid() {
        return rid;
    }

    public long getId() {
        return rid;
    }

    public long getSortDate() {
        return sortDate;
    }

    /**
     * Kept in the chat's list under its rid, ordered by sort date; its text is what search finds.
     */
    @Override
    public long getEngineId() {
        return rid;
    }

    @Override
    public long sortKey() {
        return sortDate;
    }

    @Override
    public String getEngineSearch() {
        // Only text content is searchable; any other content gives null.
        return content instanceof TextContent ? ((TextContent) content).getText() : null;
    }

    public long getDate() {
        return date;
    }

    public UniqueId getMid() {
        return mid;
    }

    /**
     * The server's id of the message, by which interactive actions name it.
     */
    public UniqueId getReference() {
        return mid;
    }

    public UniqueId getMessageId() {
        return mid;
    }

    /**
     * Only a message the server has given a mid is on the server.
     */
    public boolean isOnServer() {
        return mid != null;
    }

    public int getSenderId() {
        return senderId;
    }

    public Peer getPeer() {
        return peer;
    }

    public MessageState getMessageState() {
        return messageState;
    }

    public MessageState getState() {
        return messageState;
    }

    public MessageState getStatus() {
        return messageState;
    }

    public AbsContent getContent() {
        return content;
    }

    public AttachmentState getAttachments() {
        return attachments;
    }

    public AttachmentState getAttachment() {
        return attachments;
    }

    public long getEditDate() {
        return editDate;
    }

    public boolean isPinned() {
        return pinned;
    }

    public int getContentVersion() {
        return contentVersion;
    }

    /**
     * A copy with the content replaced by an edit made at editDate; the content version goes up.
     */
    public Message withContent(AbsContent content, long editDate) {
        // The copy shares this message's attachments and reactions list objects rather than
        // copying them.
        Message m = new Message(rid, sortDate, date, mid, senderId, peer, messageState, content, attachments);
        m.editDate = editDate;
        m.pinned = pinned;
        // For example, content version 2 becomes 3 on the copy.
        m.contentVersion = contentVersion + 1;
        m.reactions = reactions;
        return m;
    }

    /**
     * The reactions to the message, each with the users who chose it.
     */
    public List<im.dlg.core.api.MessageReaction> getReactions() {
        return reactions;
    }

    /**
     * A copy with the reactions replaced.
     */
    public Message withReactions(List<im.dlg.core.api.MessageReaction> reactions) {
        Message m = withContent(content, editDate);
        // withContent raised the version, so it is set back here: a message at version 3 yields a
        // copy still at 3, with the same content and edit date.
        m.contentVersion = contentVersion;
        m.reactions = reactions;
        return m;
    }

    /**
     * Earlier date first.
     */
    public int compareByDate(Message other) {
        // Compares the date field, not the sort date used for list order.
        return Long.compare(date, other.date);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        rid = values.getLong(1);
        sortDate = values.getLong(2);
        date = values.getLong(3);
        byte[] midBytes = values.optBytes(4);
        mid = midBytes == null ? null : new UniqueId(midBytes);
        senderId = values.getInt(5);
        peer = values.getObj(6, Peer.CREATOR.createInstance());
        // An unknown state number is read as UNKNOWN rather than failing.
        messageState = MessageState.fromValue(values.getInt(7));
        content = AbsContent.load(values.getInt(8), values.getBytes(9));
        byte[] attachBytes = values.optBytes(10);
        // Field 11 is read only when field 10 exists; in AttachmentState.load it picks forward (1)
        // or reply (any other value).
        attachments = attachBytes == null ? null : AttachmentState.load(values.getInt(11), attachBytes);
        editDate = values.getLong(12);
        pinned = values.getBool(13);
        contentVersion = values.getInt(14);
        // One blank reaction object per stored entry is prepared and handed to getRepeatedObj with
        // field 15.
        List<im.dlg.core.api.MessageReaction> entries = new ArrayList<>();
        for (int i = 0; i < values.getRepeatedCount(15); i++) {
            entries.add(new im.dlg.core.api.MessageReaction());
        }
        reactions = values.getRepeatedObj(15, entries);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, rid);
        writer.writeLong(2, sortDate);
        writer.writeLong(3, date);
        if (mid != null) {
            writer.writeBytes(4, mid.toByteArray());
        }
        writer.writeInt(5, senderId);
        writer.writeObject(6, peer);
        // State and content are written unconditionally, so both must be non-null when
        // serializing.
        writer.writeInt(7, messageState.getValue());
        writer.writeInt(8, AbsContent.kindOf(content));
        writer.writeBytes(9, content.toByteArray());
        if (attachments != null) {
            writer.writeBytes(10, attachments.toByteArray());
            // The kind is 1 for a forward and 2 otherwise; load treats every value but 1 as a
            // reply.
            writer.writeInt(11, attachments.isForward() ? 1 : 2);
        }
        writer.writeLong(12, editDate);
        writer.writeBool(13, pinned);
        writer.writeInt(14, contentVersion);
        writer.writeRepeatedObj(15, reactions);
    }

    /**
     * The messages a message forwards (PeerAttachment, with the peer they came from) or replies
     * to (ListAttachment). Stored as the peer in field 1 (forwards only) and the messages
     * repeated in field 2.
     */
    public abstract static class AttachmentState extends BserObject {

        /**
         * A forward becomes a PeerAttachment from the first referenced message's peer, a reply a
         * ListAttachment. The referenced messages are looked up by mid; mids not found are left
         * out. Any other reference gives null.
         */
        public static AttachmentState fromApi(MessageUpdate.References references, Map<UniqueId, Message> messages) {
            if (references == null) {
                return null;
            }
            if (references.isForward()) {
                List<Message> found = find(((MessageUpdate.References.Forward) references).getReferencedMessages().getMids(), messages);
                // A forward whose mids are all missing gives null, with no attachment, while a
                // reply in the same case gives an empty ListAttachment.
                return found.isEmpty() ? null : new PeerAttachment(found.get(0).getPeer(), found);
            } else if (references.isReply()) {
                List<Message> found = find(((MessageUpdate.References.Reply) references).getReferencedMessages().getMids(), messages);
                return new ListAttachment(found);
            }
            return null;
        }

        /**
         * Keeps the order of the mids; for example, mids [a, b, c] with only a and c in the map
         * give [a's message, c's message].
         */
        private static List<Message> find(List<UniqueId> mids, Map<UniqueId, Message> messages) {
            List<Message> res = new ArrayList<Message>();
            for (UniqueId mid : mids) {
                Message m = messages.get(mid);
                if (m != null) {
                    res.add(m);
                }
            }
            return res;
        }

        static AttachmentState load(int kind, byte[] data) throws IOException {
            // Placeholders with null fields are created by kind and then filled from the bytes;
            // for a forward, the peer comes from field 1.
            AttachmentState state = kind == 1 ? new PeerAttachment(null, null) : new ListAttachment(null);
            state.read(new BserValues(data));
            return state;
        }

        /**
         * Null in placeholders made by load until parsing fills it.
         */
        protected List<Message> messages;

        AttachmentState(List<Message> messages) {
            this.messages = messages;
        }

        public List<Message> getMessages() {
            return messages;
        }

        public abstract boolean isForward();

        @Override
        public void parse(BserValues values) throws IOException {
            // As with reactions in Message, a blank Message is prepared for each stored entry of
            // field 2; each one parses its own nested fields, including any attachments of its
            // own.
            messages = new ArrayList<Message>();
            for (int i = 0; i < values.getRepeatedCount(2); i++) {
                messages.add(new Message());
            }
            messages = values.getRepeatedObj(2, messages);
        }

        @Override
        public void serialize(BserWriter writer) throws IOException {
            // Only the message list is written here; PeerAttachment adds the peer in field 1.
            writer.writeRepeatedObj(2, messages);
        }

        public static class PeerAttachment extends AttachmentState {

            /**
             * Null in a placeholder from load until parse reads field 1; when built by fromApi, it
             * is the first found message's peer.
             */
            private Peer peer;

            public PeerAttachment(Peer peer, List<Message> messages) {
                super(messages);
                this.peer = peer;
            }

            public Peer getPeer() {
                return peer;
            }

            @Override
            public boolean isForward() {
                return true;
            }

            @Override
            public void parse(BserValues values) throws IOException {
                // Reading order does not matter, since fields are fetched by number; the messages
                // come first through the shared parse.
                super.parse(values);
                peer = values.getObj(1, Peer.CREATOR.createInstance());
            }

            @Override
            public void serialize(BserWriter writer) throws IOException {
                writer.writeObject(1, peer);
                super.serialize(writer);
            }
        }

        public static class ListAttachment extends AttachmentState {

            public ListAttachment(List<Message> messages) {
                super(messages);
            }

            @Override
            public boolean isForward() {
                // A ListAttachment stores no peer, so its bytes hold only field 2.
                return false;
            }
        }
    }
}
