/*
 * Asks for the blocked users list and carries no fields, so the request is only its type id and
 * name. The reply type is LoadBlockedUsers.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;

/**
 * Asks for the users the signed-in user blocked.
 */
public class RequestLoadBlockedUsers extends RpcRequest<im.dlg.core.rpc.LoadBlockedUsers> {


    public RequestLoadBlockedUsers() {
    }

    public static RequestLoadBlockedUsers parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestLoadBlockedUsers(), data);
    }

    /**
     * Reads nothing, and serialize below writes nothing.
     */
    @Override
    public void parse(BserValues values) throws IOException {
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
    }

    @Override
    public int getTypeId() {
        return 4412;
    }

    @Override
    public String getTypeName() {
        return "LoadBlockedUsers";
    }
}
