/*
 * Holds one user's observable profile for screens: a fixed id, a mutable bot flag and one value
 * model per field. The constructor builds every value model from its arguments, except presence
 * and contacts, which always start as offline and as an empty list. Record pairs a contact kind
 * with its string.
 */
package im.dlg.core.viewmodel;

import im.dlg.core.entity.Avatar;
import im.dlg.core.entity.ContactKind;
import im.dlg.runtime.mvvm.ValueModel;

import java.util.ArrayList;
import java.util.List;

/**
 * View model of a user: id and bot flag, and value models of the name (own and local), nick,
 * about, avatar, presence and contact records (phones and e-mails). Screens bind to the value
 * models and see every later change.
 */
public class ContactRecord {

    private final int id;
    /**
     * A plain field, not a value model, so changes made through setBot reach no bound screen.
     */
    private boolean bot;
    private final ValueModel<String> name;
    private final ValueModel<String> localName;
    private final ValueModel<String> nick;
    private final ValueModel<String> about;
    private final ValueModel<Avatar> avatar;
    private final ValueModel<Presence> presence;
    private final ValueModel<List<Record>> contacts;

    public ContactRecord(int id, boolean bot, String name, String localName, String nick, String about, Avatar avatar) {
        this.id = id;
        this.bot = bot;
        // Each value model key is "user." + id + a field suffix. For example, id 42 gives
        // "user.42.name" and "user.42.local_name".
        this.name = new ValueModel<String>("user." + id + ".name", name);
        this.localName = new ValueModel<String>("user." + id + ".local_name", localName);
        this.nick = new ValueModel<String>("user." + id + ".nick", nick);
        this.about = new ValueModel<String>("user." + id + ".about", about);
        this.avatar = new ValueModel<Avatar>("user." + id + ".avatar", avatar);
        // Presence is not taken from the arguments. It starts OFFLINE until it is changed through
        // getPresence.
        this.presence = new ValueModel<Presence>("user." + id + ".presence", new Presence(Presence.State.OFFLINE));
        this.contacts = new ValueModel<List<Record>>("user." + id + ".contacts", new ArrayList<Record>());
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the same id as getId.
     */
    public int getUid() {
        return id;
    }

    public boolean isBot() {
        return bot;
    }

    public void setBot(boolean bot) {
        this.bot = bot;
    }

    public ValueModel<String> getName() {
        return name;
    }

    public ValueModel<String> getLocalName() {
        return localName;
    }

    public ValueModel<String> getNick() {
        return nick;
    }

    public ValueModel<String> getAbout() {
        return about;
    }

    public ValueModel<Avatar> getAvatar() {
        return avatar;
    }

    public ValueModel<Presence> getPresence() {
        return presence;
    }

    public ValueModel<List<Record>> getContacts() {
        return contacts;
    }

    /**
     * One phone or e-mail of the user.
     */
    public static class Record {

        /**
         * Both fields are final and set only in the constructor, so a Record cannot change once
         * built.
         */
        private final ContactKind kind;
        private final String value;

        public Record(ContactKind kind, String value) {
            this.kind = kind;
            this.value = value;
        }

        public ContactKind getKind() {
            return kind;
        }

        public String getValue() {
            return value;
        }
    }
}
