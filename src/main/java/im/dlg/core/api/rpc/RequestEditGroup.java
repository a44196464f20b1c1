/*
 * Holds one group change as an RPC request whose reply is ResponseGroups, with six values mapped
 * to numbered wire fields. serialize writes them in field order and skips text and avatar when
 * they are null. The static parse gives BserParser a fresh instance and the bytes, and the
 * instance parse reads the same fields back. getTypeId and getTypeName label the request.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.entity.Avatar;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;
import java.util.List;

/**
 * Changes a group (1): the action (2, one of the constants below) with its user (3, for
 * TRANSFER_OWNERSHIP the member who becomes the owner), text (4), permissions (5, ordinals of
 * entity.GroupPermission) or avatar (6).
 */
public class RequestEditGroup extends RpcRequest<ResponseGroups> {

    /**
     * These are the values for field 2. They start at 1, so an instance left by the no-argument
     * constructor carries action 0, which matches none of them.
     */
    public static final int ADD_MEMBER = 1;
    public static final int KICK_MEMBER = 2;
    public static final int LEAVE = 3;
    public static final int EDIT_TITLE = 4;
    public static final int EDIT_ABOUT = 5;
    public static final int EDIT_AVATAR = 6;
    public static final int SET_PERMISSIONS = 7;
    public static final int TRANSFER_OWNERSHIP = 8;

    private int groupId;
    private int action;
    private int uid;
    private String text;
    private List<Integer> permissions;
    private Avatar avatar;

    public RequestEditGroup() {
    }

    /**
     * Stores every argument as given. uid, text, permissions and avatar each matter only to some
     * actions, but uid and permissions are handed to the writer for every action.
     */
    public RequestEditGroup(int groupId, int action, int uid, String text, List<Integer> permissions, Avatar avatar) {
        this.groupId = groupId;
        this.action = action;
        this.uid = uid;
        this.text = text;
        this.permissions = permissions;
        this.avatar = avatar;
    }

    public static RequestEditGroup parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestEditGroup(), data);
    }

    public int getGroupId() {
        return groupId;
    }

    public int getAction() {
        return action;
    }

    public int getUid() {
        return uid;
    }

    public String getText() {
        return text;
    }

    public List<Integer> getPermissions() {
        return permissions;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        groupId = values.getInt(1);
        action = values.getInt(2);
        uid = values.getInt(3);
        // Text and avatar use the opt reads because serialize leaves fields 4 and 6 out when they
        // are null. A request for KICK_MEMBER, for example, usually has neither.
        text = values.optString(4);
        permissions = values.getRepeatedInt(5);
        // The avatar is read into a new instance from Avatar.CREATOR.
        avatar = values.optObj(6, Avatar.CREATOR.createInstance());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, groupId);
        writer.writeInt(2, action);
        writer.writeInt(3, uid);
        if (text != null) {
            writer.writeString(4, text);
        }
        // Field 5 goes to the writer whatever the action, not only for SET_PERMISSIONS.
        writer.writeRepeatedInt(5, permissions);
        if (avatar != null) {
            writer.writeObject(6, avatar);
        }
    }

    @Override
    public int getTypeId() {
        return 4409;
    }

    @Override
    public String getTypeName() {
        return "EditGroup";
    }
}
