/*
 * Holds a peer, a message id, a document message and an optional date, and converts them to and
 * from Bser fields 1 to 4. Only parse and serialize read the fields; there are no getters and no
 * static byte-array parser.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiDocumentMessage;
import im.dlg.core.api.ApiPeer;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;

import java.io.IOException;

/**
 * A voice message was edited locally.
 */
public class SendVoice extends Update {

    private ApiPeer peer;
    private UniqueId mid;
    private ApiDocumentMessage message;
    /**
     * Boxed so that an absent field 4 stays null instead of becoming zero.
     */
    private Long date;

    public SendVoice() {

    }

    public SendVoice(ApiPeer peer, UniqueId mid, ApiDocumentMessage message, Long date) {
        this.peer = peer;
        this.mid = mid;
        this.message = message;
        this.date = date;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        this.mid = new UniqueId(values.getBytes(2));
        this.message = values.getObj(3, new ApiDocumentMessage());
        this.date = values.optLong(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        writer.writeBytes(2, this.mid.toByteArray());
        writer.writeObject(3, this.message);
        // Field 4 is omitted when date is null, so an update parsed without a date is written back
        // without one. The null check also keeps the unboxing for writeLong from throwing.
        if (this.date != null) {
            writer.writeLong(4, this.date);
        }
    }

    @Override
    public String toString() {
        String res = "SendVoice{";
        res += "peer=" + this.peer;
        res += ", mid=" + this.mid;
        res += ", message=" + this.message;
        res += ", date=" + this.date;
        res += "}";
        return res;
    }
}
