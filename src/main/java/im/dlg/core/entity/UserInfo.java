package im.dlg.core.entity;

/**
 * The user a chat's last message came from, shown as the small avatar beside the chat's own.
 */
public class UserInfo {

    private final int uid;

    public UserInfo(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }
}
