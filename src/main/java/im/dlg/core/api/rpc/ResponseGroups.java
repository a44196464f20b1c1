/*
 * Decodes groups (field 1) and the users they reference (field 2) as two repeated nested objects.
 * Both lists are rebuilt on every parse, so an instance parsed twice drops what it held before.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.api.ApiGroup;
import im.dlg.core.api.ApiUser;
import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Groups (1) and the users they name (2) the server sends back.
 */
public class ResponseGroups extends Response {

    private List<ApiGroup> groups;
    private List<ApiUser> users;

    public ResponseGroups() {
    }

    public ResponseGroups(List<ApiGroup> groups, List<ApiUser> users) {
        this.groups = groups;
        this.users = users;
    }

    public static ResponseGroups parse(byte[] data) throws IOException {
        return BserParser.parse(new ResponseGroups(), data);
    }

    public List<ApiGroup> getGroups() {
        return groups;
    }

    public List<ApiUser> getUsers() {
        return users;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        groups = new ArrayList<>();
        // One blank ApiGroup is created per entry counted in field 1, and the list is handed to
        // getRepeatedObj, whose returned list replaces it; with zero entries an empty list is
        // passed. getRepeatedCount is called again on every loop test.
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            groups.add(new ApiGroup());
        }
        groups = values.getRepeatedObj(1, groups);
        // Same pattern for field 2, with blank ApiUser objects.
        users = new ArrayList<>();
        for (int i = 0; i < values.getRepeatedCount(2); i++) {
            users.add(new ApiUser());
        }
        users = values.getRepeatedObj(2, users);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, groups);
        writer.writeRepeatedObj(2, users);
    }

    @Override
    public int getTypeId() {
        return 4403;
    }
}
