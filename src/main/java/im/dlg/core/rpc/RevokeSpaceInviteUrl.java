/*
 * Defines a request that carries a space id as raw bytes under tag 1 and an optional integer group
 * id under tag 2. The reply type is InviteUrl. read and write convert the space id between
 * MessageId and bytes, and they keep a missing group id as null.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class RevokeSpaceInviteUrl extends im.dlg.core.network.parser.RpcRequest<InviteUrl> {
    public static RevokeSpaceInviteUrl parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new RevokeSpaceInviteUrl(), src);
    }

    private im.dlg.runtime.ids.MessageId spaceId;
    private Integer groupId;

    public RevokeSpaceInviteUrl(im.dlg.runtime.ids.MessageId spaceId, Integer groupId) {
        this.spaceId = spaceId;
        this.groupId = groupId;
    }

    public RevokeSpaceInviteUrl() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // The space id travels as a byte array and is rebuilt with MessageIdUtils.fromBytes.
        // optInt leaves groupId null when tag 2 is not read.
        this.spaceId = im.dlg.runtime.MessageIdUtils.fromBytes(values.getBytes(1));
        this.groupId = values.optInt(2);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // spaceId is dereferenced with no null check, so it must be set before write is called. A
        // null value raises NullPointerException rather than IOException.
        writer.writeBytes(1, this.spaceId.toByteArray());
        // Tag 2 is left out when groupId is null, which lets a write followed by a read keep it
        // null.
        if (this.groupId != null) {
            writer.writeInt(2, this.groupId);
        }
    }


    @Override
    public String toString() {
        String res = "rpc RevokeSpaceInviteUrl{";
        res += "spaceId=" + this.spaceId;
        res += ", groupId=" + this.groupId;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 1684;
    }

    @Override
    public String getTypeName() {
        return "RevokeSpaceInviteUrl";
    }
}
