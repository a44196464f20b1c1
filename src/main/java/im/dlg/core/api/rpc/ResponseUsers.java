/*
 * Decodes repeated nested ApiUser objects in field 1; it is the reply type of RequestUnblockUser.
 * Parse rebuilds the list on each call.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.api.ApiUser;
import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Users the server sends back (1).
 */
public class ResponseUsers extends Response {

    private List<ApiUser> users;

    public ResponseUsers() {
    }

    public ResponseUsers(List<ApiUser> users) {
        this.users = users;
    }

    public static ResponseUsers parse(byte[] data) throws IOException {
        return BserParser.parse(new ResponseUsers(), data);
    }

    public List<ApiUser> getUsers() {
        return users;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        users = new ArrayList<>();
        // One blank ApiUser is created per entry counted in field 1, and the list is given to
        // getRepeatedObj, whose result replaces it; zero entries pass an empty list.
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            users.add(new ApiUser());
        }
        users = values.getRepeatedObj(1, users);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, users);
    }

    @Override
    public int getTypeId() {
        return 4401;
    }
}
