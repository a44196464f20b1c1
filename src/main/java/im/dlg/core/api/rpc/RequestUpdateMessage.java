/*
 * Replaces a sent message's content: field 1 holds the message id as raw bytes, field 2 the new
 * ApiTextMessage as a nested object and optional field 3 a date, with a SeqDate reply. Parse and
 * serialize mirror each other, turning the id between UniqueId and its byte form on each side.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.api.ApiTextMessage;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.rpc.SeqDate;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;

import java.io.IOException;

/**
 * Replaces the content of a sent text message.
 */
public class RequestUpdateMessage extends RpcRequest<SeqDate> {

    private UniqueId mid;
    private ApiTextMessage message;
    /**
     * Boxed so that null can mean no date; only a non-null value is written as field 3.
     */
    private Long date;

    public RequestUpdateMessage() {

    }

    public UniqueId getMid() {
        return this.mid;
    }

    public ApiTextMessage getMessage() {
        return this.message;
    }

    public RequestUpdateMessage(UniqueId mid, ApiTextMessage message, Long date) {
        this.mid = mid;
        this.message = message;
        this.date = date;
    }

    public static RequestUpdateMessage parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestUpdateMessage(), data);
    }

    @Override
    public int getTypeId() {
        return 4010;
    }

    @Override
    public String getTypeName() {
        return "UpdateMessage";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // The id travels as bytes and is rebuilt as a UniqueId on read; serialize turns it back
        // with toByteArray.
        this.mid = new UniqueId(values.getBytes(1));
        this.message = values.getObj(2, new ApiTextMessage());
        // optLong gives null when field 3 is missing, which matches the skip in serialize for a
        // null date.
        this.date = values.optLong(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // mid must be non-null before serializing, since toByteArray is called on it directly.
        writer.writeBytes(1, this.mid.toByteArray());
        writer.writeObject(2, this.message);
        if (this.date != null) {
            writer.writeLong(3, this.date);
        }
    }

    @Override
    public String toString() {
        String res = "RequestUpdateMessage{";
        res += "mid=" + this.mid;
        res += ", message=" + this.message;
        res += ", date=" + this.date;
        res += "}";
        return res;
    }
}
