/*
 * Keeps a shared contact's name, optional base64 photo, and phone and e-mail lists. Serialize
 * flattens each list into one newline-joined string, and parse splits it back through readStrings.
 */
package im.dlg.core.entity.content;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A shared contact card: name in field 1, base64 photo in field 2 (optional), phones in field 3 and
 * e-mails in field 4, each list stored as one line per entry.
 */
public class ContactContent extends AbsContent {

    private String name;
    private String photo64;
    private List<String> phones;
    private List<String> emails;

    public ContactContent(String name, String photo64, List<String> phones, List<String> emails) {
        this.name = name;
        this.photo64 = photo64;
        this.phones = phones;
        this.emails = emails;
    }

    ContactContent() {

    }

    public String getName() {
        return name;
    }

    public String getPhoto64() {
        return photo64;
    }

    public List<String> getPhones() {
        return phones;
    }

    public List<String> getEmails() {
        return emails;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        name = values.getString(1);
        photo64 = values.optString(2);
        phones = readStrings(values, 3);
        emails = readStrings(values, 4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, name);
        // A null photo leaves field 2 out, and parse reads it with optString, so it comes back as
        // null.
        if (photo64 != null) {
            writer.writeString(2, photo64);
        }
        // For example, phones ["1", "2"] are stored as "1\n2", so an entry that itself holds a
        // line break comes back as several entries.
        writer.writeString(3, String.join("\n", phones));
        writer.writeString(4, String.join("\n", emails));
    }

    /**
     * An empty string gives an empty list instead of [""], so an empty list round-trips.
     * String.split drops trailing empty entries, so "a\n\n" gives ["a"].
     */
    private static List<String> readStrings(BserValues values, int id) throws IOException {
        String lines = values.getString(id);
        List<String> res = new ArrayList<String>();
        if (!lines.isEmpty()) {
            res.addAll(Arrays.asList(lines.split("\n")));
        }
        return res;
    }
}
