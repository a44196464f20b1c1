/*
 * Holds a contact search reply as two lists: users in field 1 and user out-peers in field 2.
 * parseFrom creates an empty instance for BserParser to fill through read. write emits both lists
 * without null checks, and toString shows only whether each list is present.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.User;
import im.dlg.core.api.UserOutPeer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchContactsResponse extends im.dlg.core.network.parser.Response {

    /**
     * The users the found peers name.
     */
    private List<User> users;

    /**
     * Out-peer entries decoded from field 2. The getter returns this list itself, so a caller that
     * changes it changes this object.
     */
    private List<UserOutPeer> userPeers;

    public SearchContactsResponse() {

    }

    public List<UserOutPeer> getUserPeers() {
        return this.userPeers;
    }

    public List<User> getUsers() {
        return this.users;
    }

    public static SearchContactsResponse parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SearchContactsResponse(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // Each list is first sized with blank objects, one per element counted under its field
        // number, and then passed to getRepeatedObj, whose return value is kept. One encoded user
        // under field 1 means a single new User goes in before decoding.
        List<User> _users = new ArrayList<User>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            _users.add(new User());
        }
        this.users = values.getRepeatedObj(1, _users);
        List<UserOutPeer> _userPeers = new ArrayList<UserOutPeer>();
        for (int i = 0; i < values.getRepeatedCount(2); i++) {
            _userPeers.add(new UserOutPeer());
        }
        this.userPeers = values.getRepeatedObj(2, _userPeers);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.users);
        writer.writeRepeatedObj(2, this.userPeers);
    }

    @Override
    public String toString() {
        String res = "";
        res = "tuple SearchContacts{";
        res += "users=" + (this.users != null ? "***" : "null");
        res += ", userPeers=" + (this.userPeers != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 113;
    }
}
