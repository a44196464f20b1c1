/*
 * Carries one changed user as a nested object in BSER field 1. parse(byte[]) fills a blank
 * instance through BserParser and parse(BserValues), and serialize writes the user back. getTypeId
 * returns the fixed number 4420, distinct from the 4421 of UpdateGroup and the 4422 of
 * UpdateContactsAdded.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiUser;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;

/**
 * A user changed (1).
 */
public class UpdateUser extends Update {

    private ApiUser user;

    public UpdateUser() {
    }

    public UpdateUser(ApiUser user) {
        this.user = user;
    }

    public static UpdateUser parse(byte[] data) throws IOException {
        return BserParser.parse(new UpdateUser(), data);
    }

    public ApiUser getUser() {
        return user;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        user = values.getObj(1, new ApiUser());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, user);
    }

    public int getTypeId() {
        return 4420;
    }
}
