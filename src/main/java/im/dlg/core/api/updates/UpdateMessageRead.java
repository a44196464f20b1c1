/*
 * Carries a peer and an optional read bound, messageMax, in BSER fields 1 and 2. parse reads the
 * bound with optLong, so it is null when field 2 is absent. serialize writes field 2 only when the
 * bound is non-null, so a missing bound stays missing after a round trip.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Messages of a peer were read up to messageMax (a date).
 */
public class UpdateMessageRead extends Update {

    private ApiPeer peer;
    /**
     * Boxed Long because null marks an absent bound. Unboxing it without a null check throws a
     * NullPointerException.
     */
    private Long messageMax;

    public UpdateMessageRead() {

    }

    public UpdateMessageRead(ApiPeer peer, Long messageMax) {
        this.peer = peer;
        this.messageMax = messageMax;
    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public Long getMessageMax() {
        return this.messageMax;
    }

    public static UpdateMessageRead parse(byte[] data) throws IOException {
        return BserParser.parse(new UpdateMessageRead(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        this.messageMax = values.optLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        if (this.messageMax != null) {
            writer.writeLong(2, this.messageMax);
        }
    }

    @Override
    public String toString() {
        String res = "UpdateMessageRead{";
        res += "peer=" + this.peer;
        res += ", messageMax=" + this.messageMax;
        res += "}";
        return res;
    }
}
