package im.dlg.core.entity;

import java.util.List;

/**
 * A member of a group: the user id and what the member may do.
 */
public class ProfileGroupItem {

    private final int uid;
    private final List<GroupPermission> permissions;

    public ProfileGroupItem(int uid, List<GroupPermission> permissions) {
        this.uid = uid;
        this.permissions = permissions;
    }

    public int getUid() {
        return uid;
    }

    public int getId() {
        return uid;
    }

    public int getUserId() {
        return uid;
    }

    public List<GroupPermission> getPermissions() {
        return permissions;
    }
}
