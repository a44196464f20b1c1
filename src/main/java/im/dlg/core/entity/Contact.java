package im.dlg.core.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact offered for search and invites: user id (or 0 for an address-book entry), local id,
 * avatar, display name and the user's own name, with the phones and e-mails to invite by.
 */
public class Contact {

    private final int uid;
    private final long localId;
    private final Avatar avatar;
    private final String name;
    private final String originalName;
    private final List<Phone> phones = new ArrayList<Phone>();
    private final List<Email> emails = new ArrayList<Email>();

    public Contact(int uid, long localId, Avatar avatar, String name, String originalName) {
        this.uid = uid;
        this.localId = localId;
        this.avatar = avatar;
        this.name = name;
        this.originalName = originalName;
    }

    public int getUid() {
        return uid;
    }

    public long getLocalId() {
        return localId;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getOriginalName() {
        return originalName;
    }

    /**
     * The list itself, so callers may add and remove entries.
     */
    public List<Phone> getPhones() {
        return phones;
    }

    public List<Email> getEmails() {
        return emails;
    }

    public static class Phone {

        private final String number;

        public Phone(String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }
    }

    public static class Email {

        private final String email;

        public Email(String email) {
            this.email = email;
        }

        public String getEmail() {
            return email;
        }
    }
}
