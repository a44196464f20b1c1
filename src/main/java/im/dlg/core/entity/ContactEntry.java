package im.dlg.core.entity;

/**
 * An entry of the contact list as the app store gives it: the user id and the count of unread
 * messages from that user.
 */
public class ContactEntry {

    private final int uid;
    private final long unreadCount;

    public ContactEntry(int uid, long unreadCount) {
        this.uid = uid;
        this.unreadCount = unreadCount;
    }

    public int getUid() {
        return uid;
    }

    public long getUnreadCount() {
        return unreadCount;
    }
}
