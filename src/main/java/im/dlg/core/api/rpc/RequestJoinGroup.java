/*
 * Joins a group by invite token and expects a JoinGroup reply. The token is the single string in
 * field 1.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;

/**
 * Joins the group of an invite link's token (1).
 */
public class RequestJoinGroup extends RpcRequest<im.dlg.core.rpc.JoinGroup> {

    private String token;

    public RequestJoinGroup() {
    }

    public RequestJoinGroup(String token) {
        this.token = token;
    }

    public static RequestJoinGroup parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestJoinGroup(), data);
    }

    public String getToken() {
        return token;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Read with getString, not the opt form, so a request without a token is not treated as
        // valid input.
        token = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, token);
    }

    @Override
    public int getTypeId() {
        return 4411;
    }

    @Override
    public String getTypeName() {
        return "JoinGroup";
    }
}
