/*
 * Stores a contact and converts it to and from BSER for lists that sort and search it. The id, the
 * engine id and the sort key all come from uid, and getEngineSearch gives the display name as the
 * search text. parse and serialize cover only fields 1 to 5. The phone and e-mail lists exist only
 * in memory and start empty on every instance.
 */
package im.dlg.core.entity;

import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.lists.SortedListItem;
import im.dlg.runtime.model.Identifiable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact offered for search and invites: user id (or 0 for an address-book entry), local id,
 * avatar, display name and the user's own name, with the phones and e-mails to invite by. The
 * contacts list keeps the messenger contacts under their user id, found by name.
 */
public class Contact extends BserObject implements SortedListItem, Identifiable {

    /**
     * CREATOR reaches the private constructor, so a parsed contact starts blank, with empty phone
     * and e-mail lists, until parse fills it.
     */
    public static final BserCreator<Contact> CREATOR = Contact::new;

    private int uid;
    private long localId;
    private Avatar avatar;
    private String name;
    private String originalName;
    private final List<Phone> phones = new ArrayList<Phone>();
    private final List<Email> emails = new ArrayList<Email>();

    public Contact(int uid, long localId, Avatar avatar, String name, String originalName) {
        this.uid = uid;
        this.localId = localId;
        this.avatar = avatar;
        this.name = name;
        this.originalName = originalName;
    }

    private Contact() {
    }

    /**
     * getId, getEngineId and sortKey return the same uid widened to long, so a list ordered by
     * sortKey puts uid 12 before uid 40.
     */
    @Override
    public long getId() {
        return uid;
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

    @Override
    public long getEngineId() {
        return uid;
    }

    @Override
    public long sortKey() {
        return uid;
    }

    @Override
    public String getEngineSearch() {
        return name;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Fields 1, 2 and 4 are required. The avatar (3) and the original name (5) may be absent
        // and then stay null, and serialize leaves them out in that case.
        uid = values.getInt(1);
        localId = values.getLong(2);
        avatar = values.optObj(3, Avatar.CREATOR.createInstance());
        name = values.getString(4);
        originalName = values.optString(5);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, uid);
        writer.writeLong(2, localId);
        if (avatar != null) {
            writer.writeObject(3, avatar);
        }
        writer.writeString(4, name);
        if (originalName != null) {
            writer.writeString(5, originalName);
        }
    }

    /**
     * Phone and Email each hold a single final string with no setter, so an entry never changes
     * after it is made.
     */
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
