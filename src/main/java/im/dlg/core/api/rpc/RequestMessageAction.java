/*
 * Sends the value the user picked in a message's interactive action, as a message id and two
 * strings, and expects a bus acknowledgement. The id travels as raw bytes and is wrapped back into
 * a UniqueId on parse.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.rpc.BusAckResponse;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;

import java.io.IOException;

/**
 * Sends the value picked in an interactive action of a message.
 */
public class RequestMessageAction extends RpcRequest<BusAckResponse> {

    private UniqueId mid;
    /**
     * The action is named by a string, not by an int code like the one in RequestEditGroup.
     */
    private String action;
    private String value;

    public RequestMessageAction() {

    }

    public UniqueId getMid() {
        return this.mid;
    }

    public String getAction() {
        return this.action;
    }

    public String getValue() {
        return this.value;
    }

    public RequestMessageAction(UniqueId mid, String action, String value) {
        this.mid = mid;
        this.action = action;
        this.value = value;
    }

    public static RequestMessageAction parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestMessageAction(), data);
    }

    @Override
    public int getTypeId() {
        return 4008;
    }

    @Override
    public String getTypeName() {
        return "MessageAction";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Field 1 holds the id's bytes, which toByteArray in serialize produces.
        this.mid = new UniqueId(values.getBytes(1));
        this.action = values.getString(2);
        // Both strings use getString, so fields 2 and 3 are treated as present in every request.
        this.value = values.getString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeBytes(1, this.mid.toByteArray());
        writer.writeString(2, this.action);
        writer.writeString(3, this.value);
    }

    @Override
    public String toString() {
        // Prints the id, the action and the chosen value.
        String res = "RequestMessageAction{";
        res += "mid=" + this.mid;
        res += ", action=" + this.action;
        res += ", value=" + this.value;
        res += "}";
        return res;
    }
}
