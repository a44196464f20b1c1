/*
 * Keeps what a stored message refers to, encoded as a nested BSER message inside the byte field 1.
 * parse decodes those bytes into a Forward or a Reply through References.read, and serialize
 * re-encodes the reference into a fresh writer and stores the result as bytes. Each reference
 * holds a ReferencedMessages list, whose entries are wrapped in the private Mid type on the wire
 * and unwrapped to UniqueId values in memory.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A message as the server holds it; what it refers to sits in field 1 (a forward in its field 1
 * or a reply in its field 2).
 */
public class ApiMessageContainer extends BserObject {

    private References references;

    public ApiMessageContainer() {

    }

    public References getReferences() {
        return this.references;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        byte[] refs = values.optBytes(1);
        // The bytes are decoded as their own set of fields; when field 1 is missing, the message
        // has no references and this stays null.
        this.references = refs != null ? References.read(new BserValues(refs)) : null;
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (this.references != null) {
            // References go into a separate writer first because field 1 carries them as raw
            // bytes, not as an object.
            BserWriter refs = new BserWriter();
            this.references.write(refs);
            writer.writeBytes(1, refs.toByteArray());
        }
    }

    /**
     * What a message refers to: the messages it forwards (field 1) or the one it replies to
     * (field 2).
     */
    public abstract static class References {

        private final ReferencedMessages referencedMessages;

        References(ReferencedMessages referencedMessages) {
            this.referencedMessages = referencedMessages;
        }

        public ReferencedMessages getReferencedMessages() {
            return this.referencedMessages;
        }

        public boolean isForward() {
            return this instanceof Forward;
        }

        public boolean isReply() {
            return this instanceof Reply;
        }

        /**
         * Field 1 is checked first, so if both fields are present the forward wins and field 2 is
         * ignored; when neither is present, the result is null.
         */
        static References read(BserValues values) throws IOException {
            ReferencedMessages forward = values.optObj(1, new ReferencedMessages());
            if (forward != null) {
                return new Forward(forward);
            }
            ReferencedMessages reply = values.optObj(2, new ReferencedMessages());
            return reply != null ? new Reply(reply) : null;
        }

        void write(BserWriter writer) throws IOException {
            // A Forward goes to field 1 and any other subclass to field 2, matching the order in
            // which read checks them.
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
     * The ids of the referenced messages (field 1, one entry per message).
     */
    public static class ReferencedMessages extends BserObject {

        private List<UniqueId> mids;

        public ReferencedMessages() {

        }

        public List<UniqueId> getMids() {
            return this.mids;
        }

        @Override
        public void parse(BserValues values) throws IOException {
            // One blank Mid per entry of field 1 gives getRepeatedObj an instance to read each
            // entry into; the ids are then unwrapped into a new list.
            List<Mid> entries = new ArrayList<Mid>();
            for (int i = 0; i < values.getRepeatedCount(1); i++) {
                entries.add(new Mid());
            }
            this.mids = new ArrayList<UniqueId>();
            for (Mid entry : values.getRepeatedObj(1, entries)) {
                this.mids.add(entry.mid);
            }
        }

        @Override
        public void serialize(BserWriter writer) throws IOException {
            List<Mid> entries = new ArrayList<Mid>();
            // Each UniqueId is wrapped back in a Mid so that the list encodes the same way parse
            // reads it.
            for (UniqueId mid : this.mids) {
                Mid entry = new Mid();
                entry.mid = mid;
                entries.add(entry);
            }
            writer.writeRepeatedObj(1, entries);
        }

        private static class Mid extends BserObject {

            private UniqueId mid;

            @Override
            public void parse(BserValues values) throws IOException {
                // The id is kept as the raw bytes of field 1 and rebuilt with UniqueId's byte
                // constructor; serialize writes toByteArray back.
                this.mid = new UniqueId(values.getBytes(1));
            }

            @Override
            public void serialize(BserWriter writer) throws IOException {
                writer.writeBytes(1, this.mid.toByteArray());
            }
        }
    }
}
