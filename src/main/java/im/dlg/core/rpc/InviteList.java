/*
 * Carries a list of invites together with the users, groups and teams they refer to, as repeated
 * Bser fields 1 to 4. parse fills each list with blank instances sized by getRepeatedCount and
 * takes the filled list that getRepeatedObj returns. serialize writes the four lists back in the
 * same order and does no null checks of its own. toString is the one here that prints the lists
 * themselves rather than masks.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.ApiGroup;
import im.dlg.core.api.ApiInvite;
import im.dlg.core.api.ApiTeam;
import im.dlg.core.api.ApiUser;
import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InviteList extends Response {

    private List<ApiInvite> invites;
    private List<ApiUser> relatedUsers;
    private List<ApiGroup> relatedGroups;
    private List<ApiTeam> relatedTeams;

    public InviteList() {

    }

    public static InviteList parse(byte[] data) throws IOException {
        return BserParser.parse(new InviteList(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // If field 1 holds three invites, three blank ApiInvite objects are created here before
        // the list goes to getRepeatedObj. The same pattern follows for fields 2, 3 and 4.
        this.invites = new ArrayList<ApiInvite>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            this.invites.add(new ApiInvite());
        }
        this.invites = values.getRepeatedObj(1, this.invites);
        this.relatedUsers = new ArrayList<ApiUser>();
        for (int i = 0; i < values.getRepeatedCount(2); i++) {
            this.relatedUsers.add(new ApiUser());
        }
        this.relatedUsers = values.getRepeatedObj(2, this.relatedUsers);
        this.relatedGroups = new ArrayList<ApiGroup>();
        for (int i = 0; i < values.getRepeatedCount(3); i++) {
            this.relatedGroups.add(new ApiGroup());
        }
        this.relatedGroups = values.getRepeatedObj(3, this.relatedGroups);
        this.relatedTeams = new ArrayList<ApiTeam>();
        for (int i = 0; i < values.getRepeatedCount(4); i++) {
            this.relatedTeams.add(new ApiTeam());
        }
        this.relatedTeams = values.getRepeatedObj(4, this.relatedTeams);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.invites);
        writer.writeRepeatedObj(2, this.relatedUsers);
        writer.writeRepeatedObj(3, this.relatedGroups);
        writer.writeRepeatedObj(4, this.relatedTeams);
    }

    @Override
    public String toString() {
        String res = "response InviteList{";
        // The lists are concatenated directly, so the output depends on each element's own
        // toString rather than a *** mask. A null list prints as null.
        res += "invites=" + this.invites;
        res += ", relatedUsers=" + this.relatedUsers;
        res += ", relatedGroups=" + this.relatedGroups;
        res += ", relatedTeams=" + this.relatedTeams;
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return 2564;
    }
}
