/*
 * Holds one page of archived dialogs with the groups, users and peers they refer to, plus an
 * optional offset for the next page. parse reads repeated Bser fields 1, 2, 3, 5 and 6, then the
 * optional bytes field 4. serialize writes them in that same order and skips field 4 when it is
 * absent. Getters cover every field except dialogs.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.ApiDialog;
import im.dlg.core.api.ApiGroup;
import im.dlg.core.api.ApiGroupPeer;
import im.dlg.core.api.ApiUser;
import im.dlg.core.api.ApiUserPeer;
import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoadArchived extends Response {

    private List<ApiGroup> groups;
    private List<ApiUser> users;
    private List<ApiDialog> dialogs;
    private List<ApiUserPeer> userPeers;
    private List<ApiGroupPeer> groupPeers;
    private byte[] nextOffset;

    public LoadArchived() {

    }

    public static LoadArchived parse(byte[] data) throws IOException {
        return BserParser.parse(new LoadArchived(), data);
    }

    public List<ApiGroup> getGroups() {
        return this.groups;
    }

    public List<ApiUser> getUsers() {
        return this.users;
    }

    public List<ApiUserPeer> getUserPeers() {
        return this.userPeers;
    }

    public List<ApiGroupPeer> getGroupPeers() {
        return this.groupPeers;
    }

    public byte[] getNextOffset() {
        return this.nextOffset;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Each repeated field follows the same two steps. First, fill a list with one blank object
        // per entry counted for that field number; then replace it with what getRepeatedObj
        // returns. For example, two groups in field 1 yield two blank ApiGroup objects here.
        this.groups = new ArrayList<ApiGroup>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            this.groups.add(new ApiGroup());
        }
        this.groups = values.getRepeatedObj(1, this.groups);
        this.users = new ArrayList<ApiUser>();
        for (int i = 0; i < values.getRepeatedCount(2); i++) {
            this.users.add(new ApiUser());
        }
        this.users = values.getRepeatedObj(2, this.users);
        this.dialogs = new ArrayList<ApiDialog>();
        for (int i = 0; i < values.getRepeatedCount(3); i++) {
            this.dialogs.add(new ApiDialog());
        }
        this.dialogs = values.getRepeatedObj(3, this.dialogs);
        // userPeers and groupPeers use field numbers 5 and 6, not 4. Field 4 belongs to nextOffset
        // and is read last.
        this.userPeers = new ArrayList<ApiUserPeer>();
        for (int i = 0; i < values.getRepeatedCount(5); i++) {
            this.userPeers.add(new ApiUserPeer());
        }
        this.userPeers = values.getRepeatedObj(5, this.userPeers);
        this.groupPeers = new ArrayList<ApiGroupPeer>();
        for (int i = 0; i < values.getRepeatedCount(6); i++) {
            this.groupPeers.add(new ApiGroupPeer());
        }
        this.groupPeers = values.getRepeatedObj(6, this.groupPeers);
        // optBytes makes nextOffset optional, so it can be null after parsing. In that case
        // getNextOffset returns null.
        this.nextOffset = values.optBytes(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.groups);
        writer.writeRepeatedObj(2, this.users);
        writer.writeRepeatedObj(3, this.dialogs);
        writer.writeRepeatedObj(5, this.userPeers);
        writer.writeRepeatedObj(6, this.groupPeers);
        // Only nextOffset is null-checked; the lists go straight to writeRepeatedObj.
        if (this.nextOffset != null) {
            writer.writeBytes(4, this.nextOffset);
        }
    }

    @Override
    public String toString() {
        String res = "tuple LoadArchived{";
        res += "groups=" + (this.groups != null ? "***" : "null");
        res += ", users=" + (this.users != null ? "***" : "null");
        res += ", dialogs=" + (this.dialogs != null ? "***" : "null");
        res += ", userPeers=" + (this.userPeers != null ? "***" : "null");
        res += ", groupPeers=" + (this.groupPeers != null ? "***" : "null");
        res += ", nextOffset=" + (this.nextOffset != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return 2652;
    }
}
