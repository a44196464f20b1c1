package im.dlg.core.entity;

/**
 * A user shown in a group's list: id, name and avatar.
 */
public class GroupItem {

    private final int uid;
    private final String name;
    private final Avatar avatar;

    public GroupItem(int uid, String name, Avatar avatar) {
        this.uid = uid;
        this.name = name;
        this.avatar = avatar;
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public Avatar getAvatar() {
        return avatar;
    }
}
