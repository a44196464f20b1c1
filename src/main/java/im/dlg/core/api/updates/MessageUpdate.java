/*
 * Decodes and encodes one message update: peer, sender uid, date, message id, message body and an
 * optional block saying what the message refers to. parse and serialize use the same field numbers
 * 1 to 6. The id and body travel as raw bytes, and the references block travels as bytes holding
 * its own Bser record. References tells the kind by its class (Forward, Reply or the shared NONE),
 * and ReferencedMessages lists ids and, for forwards, whole MessageUpdate objects, so one update
 * can nest others.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.api.Message;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A new message in a conversation: who sent it where and when, its id, its content and what it
 * refers to (field 6, a forward in its field 1 or a reply in its field 2; References.NONE when it
 * refers to nothing).
 */
public class MessageUpdate extends Update {

    private ApiPeer peer;
    private int senderUid;
    private long date;
    private UniqueId mid;
    private Message message;
    private References references;

    public MessageUpdate() {

    }

    public MessageUpdate(ApiPeer peer, int senderUid, long date, UniqueId mid, Message message, References references) {
        this.peer = peer;
        this.senderUid = senderUid;
        this.date = date;
        this.mid = mid;
        this.message = message;
        this.references = references;
    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public int getSenderUid() {
        return this.senderUid;
    }

    public long getDate() {
        return this.date;
    }

    public UniqueId getMid() {
        return this.mid;
    }

    public Message getMessage() {
        return this.message;
    }

    public References getReferences() {
        return this.references;
    }

    public static MessageUpdate parse(byte[] data) throws IOException {
        return BserParser.parse(new MessageUpdate(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        this.senderUid = values.getInt(2);
        this.date = values.getLong(3);
        // The id is stored as raw bytes rather than as a nested object, and UniqueId is rebuilt
        // from them.
        this.mid = new UniqueId(values.getBytes(4));
        this.message = Message.fromBytes(values.getBytes(5));
        // Field 6 is optional: optBytes yields null when it is absent, which maps to the shared
        // NONE instance rather than to null, so getReferences never returns null after parse.
        byte[] refs = values.optBytes(6);
        this.references = refs != null ? References.read(new BserValues(refs)) : References.NONE;
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        writer.writeInt(2, this.senderUid);
        writer.writeLong(3, this.date);
        writer.writeBytes(4, this.mid.toByteArray());
        writer.writeBytes(5, this.message.toByteArray());
        // NONE is compared by identity and field 6 is left out, so parsing the result gives NONE
        // back. A Forward or Reply is encoded into a separate writer and stored as bytes, matching
        // how parse reads it.
        if (this.references != References.NONE) {
            BserWriter refs = new BserWriter();
            this.references.write(refs);
            writer.writeBytes(6, refs.toByteArray());
        }
    }

    /**
     * What a message refers to: the messages it forwards (field 1) or the one it replies to
     * (field 2).
     */
    public abstract static class References {

        /**
         * A message that refers to nothing: neither a forward nor a reply.
         */
        public static final References NONE = new References(null) {
        };

        /**
         * Null in NONE.
         */
        private final ReferencedMessages referencedMessages;

        /**
         * Package-private, so new kinds can be added only within this package; the kind is the
         * runtime class, not a stored tag.
         */
        References(ReferencedMessages referencedMessages) {
            this.referencedMessages = referencedMessages;
        }

        public ReferencedMessages getReferencedMessages() {
            return this.referencedMessages;
        }

        /**
         * Both checks are false for NONE, which is an anonymous direct subclass.
         */
        public boolean isForward() {
            return this instanceof Forward;
        }

        public boolean isReply() {
            return this instanceof Reply;
        }

        /**
         * Field 1 is tried first, so a block holding both fields reads as a Forward and the reply
         * is dropped, while a block with neither gives NONE. For example, bytes with only field 2
         * set skip the first branch and return a Reply.
         */
        static References read(BserValues values) throws IOException {
            ReferencedMessages forward = values.optObj(1, new ReferencedMessages());
            if (forward != null) {
                return new Forward(forward);
            }
            ReferencedMessages reply = values.optObj(2, new ReferencedMessages());
            return reply != null ? new Reply(reply) : NONE;
        }

        /**
         * Any instance that is not a Forward is written under field 2; MessageUpdate.serialize
         * keeps NONE from reaching here.
         */
        void write(BserWriter writer) throws IOException {
            writer.writeObject(isForward() ? 1 : 2, this.referencedMessages);
        }

        public static class Forward extends References {

            public Forward(ReferencedMessages referencedMessages) {
                super(referencedMessages);
            }
        }

        public static class Reply extends References {

            public Reply(ReferencedMessages referencedMessages) {
                super(referencedMessages);
            }
        }
    }

    /**
     * A list of message ids (field 1, one entry per message): those a message refers to, or those
     * a deletion names; a forward also carries the forwarded messages themselves (field 2).
     */
    public static class ReferencedMessages extends BserObject {

        /**
         * Must be non-null before serialize, which iterates it; the no-argument constructor leaves
         * it null until parse runs.
         */
        private List<UniqueId> mids;
        private List<MessageUpdate> messages = new ArrayList<MessageUpdate>();

        public ReferencedMessages() {

        }

        public ReferencedMessages(List<UniqueId> mids) {
            this.mids = mids;
        }

        public ReferencedMessages(List<UniqueId> mids, List<MessageUpdate> messages) {
            this.mids = mids;
            this.messages = messages;
        }

        public List<UniqueId> getMids() {
            return this.mids;
        }

        public List<MessageUpdate> getMessages() {
            return this.messages;
        }

        @Override
        public void parse(BserValues values) throws IOException {
            // One blank Mid per repeated entry is created first and handed to getRepeatedObj,
            // whose returned list supplies the ids. With three entries, three Mid objects are made
            // and three UniqueIds are copied out in order.
            List<Mid> entries = new ArrayList<Mid>();
            for (int i = 0; i < values.getRepeatedCount(1); i++) {
                entries.add(new Mid());
            }
            this.mids = new ArrayList<UniqueId>();
            for (Mid entry : values.getRepeatedObj(1, entries)) {
                this.mids.add(entry.mid);
            }
            // Blank MessageUpdate objects are appended to the current list, then the field is
            // replaced by getRepeatedObj's result. With no field 2 entries, no placeholders are
            // added.
            for (int i = 0; i < values.getRepeatedCount(2); i++) {
                this.messages.add(new MessageUpdate());
            }
            this.messages = values.getRepeatedObj(2, this.messages);
        }

        @Override
        public void serialize(BserWriter writer) throws IOException {
            // Each id is wrapped in a Mid because the repeated field holds objects, mirroring the
            // unwrapping in parse.
            List<Mid> entries = new ArrayList<Mid>();
            for (UniqueId mid : this.mids) {
                Mid entry = new Mid();
                entry.mid = mid;
                entries.add(entry);
            }
            writer.writeRepeatedObj(1, entries);
            writer.writeRepeatedObj(2, this.messages);
        }

        /**
         * Wraps one UniqueId as bytes in field 1 so that ids can travel as repeated objects.
         */
        private static class Mid extends BserObject {

            private UniqueId mid;

            @Override
            public void parse(BserValues values) throws IOException {
                this.mid = new UniqueId(values.getBytes(1));
            }

            @Override
            public void serialize(BserWriter writer) throws IOException {
                writer.writeBytes(1, this.mid.toByteArray());
            }
        }
    }
}
