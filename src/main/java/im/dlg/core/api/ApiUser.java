/*
 * Converts a user record to and from BSER, including a repeated list of phone and e-mail records
 * nested as Record objects. parse builds one blank Record per encoded entry before calling
 * getRepeatedObj, and reads the optional avatar through Avatar's creator. serialize writes the
 * fields with the same numbering and skips nick, about and avatar when they are null.
 */
package im.dlg.core.api;

import im.dlg.core.entity.Avatar;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A user as the server sends it: id (1), name (2), nick (3, optional), about (4, optional), bot
 * flag (5), phones and e-mails (6) and avatar (7, optional).
 */
public class ApiUser extends BserObject {

    private int id;
    private String name;
    private String nick;
    private String about;
    private boolean bot;
    /**
     * Starts empty, so a user built with the no-argument constructor holds an empty list rather
     * than null.
     */
    private List<Record> records = new ArrayList<>();
    private Avatar avatar;

    public ApiUser() {

    }

    public ApiUser(int id, String name, String nick, String about, boolean bot, List<Record> records, Avatar avatar) {
        this.id = id;
        this.name = name;
        this.nick = nick;
        this.about = about;
        this.bot = bot;
        this.records = records;
        this.avatar = avatar;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public String getAbout() {
        return about;
    }

    public boolean isBot() {
        return bot;
    }

    public List<Record> getRecords() {
        return records;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        id = values.getInt(1);
        name = values.getString(2);
        nick = values.optString(3);
        about = values.optString(4);
        bot = values.getBool(5);
        // A new list on each parse, with one blank Record per entry of field 6; two encoded
        // records give two blanks for getRepeatedObj to fill, and its result replaces this list.
        records = new ArrayList<>();
        for (int i = 0; i < values.getRepeatedCount(6); i++) {
            records.add(new Record());
        }
        records = values.getRepeatedObj(6, records);
        // The avatar is optional, so a user without field 7 keeps null here.
        avatar = values.optObj(7, Avatar.CREATOR.createInstance());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, id);
        writer.writeString(2, name);
        if (nick != null) {
            writer.writeString(3, nick);
        }
        if (about != null) {
            writer.writeString(4, about);
        }
        writer.writeBool(5, bot);
        // Records are written on every serialize, even when the list is empty.
        writer.writeRepeatedObj(6, records);
        if (avatar != null) {
            writer.writeObject(7, avatar);
        }
    }

    /**
     * One phone (kind 0) or e-mail (kind 1) of a user, or of a phone-book entry sent for import.
     */
    public static class Record extends BserObject {

        /**
         * Kind codes stored in field 1 of each record; parse accepts any int, not only these two.
         */
        public static final int PHONE = 0;
        public static final int EMAIL = 1;

        private int kind;
        private String value;

        public Record() {
        }

        public Record(int kind, String value) {
            this.kind = kind;
            this.value = value;
        }

        public int getKind() {
            return kind;
        }

        public String getValue() {
            return value;
        }

        @Override
        public void parse(BserValues values) throws IOException {
            kind = values.getInt(1);
            value = values.getString(2);
        }

        @Override
        public void serialize(BserWriter writer) throws IOException {
            writer.writeInt(1, kind);
            writer.writeString(2, value);
        }
    }
}
