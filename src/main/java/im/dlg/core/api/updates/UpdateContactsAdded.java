/*
 * Carries the users who became contacts as a repeated object list in BSER field 1. parse(byte[])
 * goes through BserParser to parse(BserValues), which builds the list, and serialize writes it
 * back with writeRepeatedObj.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiUser;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Users (1) became the signed-in user's contacts.
 */
public class UpdateContactsAdded extends Update {

    private List<ApiUser> users;

    public UpdateContactsAdded() {
    }

    public UpdateContactsAdded(List<ApiUser> users) {
        this.users = users;
    }

    public static UpdateContactsAdded parse(byte[] data) throws IOException {
        return BserParser.parse(new UpdateContactsAdded(), data);
    }

    public List<ApiUser> getUsers() {
        return users;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Builds one blank ApiUser per entry of field 1 and hands the list to getRepeatedObj,
        // whose result replaces it. With 3 entries on the wire, the loop adds 3 blanks.
        users = new ArrayList<>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            users.add(new ApiUser());
        }
        users = values.getRepeatedObj(1, users);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, users);
    }

    public int getTypeId() {
        return 4422;
    }
}
