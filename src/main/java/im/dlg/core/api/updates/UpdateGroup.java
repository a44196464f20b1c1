/*
 * Carries a changed group in BSER field 1 and the users that go with it as a repeated list in
 * field 2. The two-argument constructor sets both fields for sending. The static parse(byte[])
 * instead fills a blank instance through BserParser and parse(BserValues). serialize writes the
 * two fields back in the same order.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiGroup;
import im.dlg.core.api.ApiUser;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A group changed (1), with the users it names (2).
 */
public class UpdateGroup extends Update {

    private ApiGroup group;
    private List<ApiUser> users;

    public UpdateGroup() {
    }

    public UpdateGroup(ApiGroup group, List<ApiUser> users) {
        this.group = group;
        this.users = users;
    }

    public static UpdateGroup parse(byte[] data) throws IOException {
        return BserParser.parse(new UpdateGroup(), data);
    }

    public ApiGroup getGroup() {
        return group;
    }

    public List<ApiUser> getUsers() {
        return users;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        group = values.getObj(1, new ApiGroup());
        // One blank ApiUser per entry counted in field 2 goes into the list given to
        // getRepeatedObj, and its result becomes users. With 2 entries, the loop adds 2 blanks.
        users = new ArrayList<>();
        for (int i = 0; i < values.getRepeatedCount(2); i++) {
            users.add(new ApiUser());
        }
        users = values.getRepeatedObj(2, users);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, group);
        writer.writeRepeatedObj(2, users);
    }

    public int getTypeId() {
        return 4421;
    }
}
