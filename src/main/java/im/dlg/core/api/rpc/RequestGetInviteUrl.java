/*
 * Asks for a group's invite link by group id and expects an InviteUrl reply. The id is the single
 * int in field 1.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;

/**
 * Asks for the invite link of a group (1).
 */
public class RequestGetInviteUrl extends RpcRequest<im.dlg.core.rpc.InviteUrl> {

    /**
     * Zero after the no-argument constructor until parse or the other constructor sets it.
     */
    private int groupId;

    public RequestGetInviteUrl() {
    }

    public RequestGetInviteUrl(int groupId) {
        this.groupId = groupId;
    }

    public static RequestGetInviteUrl parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestGetInviteUrl(), data);
    }

    public int getGroupId() {
        return groupId;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        groupId = values.getInt(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The id is written as is. This class does not check it against any known group.
        writer.writeInt(1, groupId);
    }

    @Override
    public int getTypeId() {
        return 4410;
    }

    @Override
    public String getTypeName() {
        return "GetInviteUrl";
    }
}
