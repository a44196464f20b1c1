/*
 * Sends a single int user id in field 1 and expects a ResponseUsers list back. It has no toString
 * override of its own, so it prints in the inherited form. The static parse fills an empty
 * instance through the instance parse.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;

/**
 * Takes the user (1) off the signed-in user's blocked list.
 */
public class RequestUnblockUser extends RpcRequest<ResponseUsers> {

    private int uid;

    public RequestUnblockUser() {
    }

    public RequestUnblockUser(int uid) {
        this.uid = uid;
    }

    public static RequestUnblockUser parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestUnblockUser(), data);
    }

    public int getUid() {
        return uid;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        uid = values.getInt(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, uid);
    }

    @Override
    public int getTypeId() {
        return 4413;
    }

    @Override
    public String getTypeName() {
        return "UnblockUser";
    }
}
