/*
 * Carries a peer search reply: result entries plus the users, groups and user and group out-peer
 * lists that go with them, stored as repeated fields numbered 1 to 5. parseFrom hands a fresh
 * instance to BserParser, which calls read. write emits the same numbering, and the getters return
 * the decoded lists directly. toString reports only whether each list is present, never what it
 * contains.
 */
package im.dlg.core.rpc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PeerSearch extends im.dlg.core.network.parser.Response {
    
    private List<im.dlg.core.api.PeerSearchResult> searchResults;
    
    private List<im.dlg.core.api.User> users;
    
    private List<im.dlg.core.api.Group> groups;
    
    private List<im.dlg.core.api.UserOutPeer> userPeers;
    
    private List<im.dlg.core.api.GroupOutPeer> groupPeers;
    
    public PeerSearch() {
        
    }
    
    public List<im.dlg.core.api.PeerSearchResult> getSearchResults() {
        return this.searchResults;
    }
    
    public List<im.dlg.core.api.User> getUsers() {
        return this.users;
    }
    
    public List<im.dlg.core.api.Group> getGroups() {
        return this.groups;
    }
    
    public List<im.dlg.core.api.UserOutPeer> getUserPeers() {
        return this.userPeers;
    }
    
    public List<im.dlg.core.api.GroupOutPeer> getGroupPeers() {
        return this.groupPeers;
    }
    
    public static PeerSearch parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new PeerSearch(), data);
    }
    
    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // Every list is decoded in two steps. It is first filled with getRepeatedCount(n) blank
        // objects of the element type. It is then passed with its field number to getRepeatedObj,
        // whose result replaces the field. With two users encoded under field 2, _users holds two
        // new User objects when getRepeatedObj is called.
        List<im.dlg.core.api.PeerSearchResult> _searchResults = new ArrayList<im.dlg.core.api.PeerSearchResult>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            _searchResults.add(new im.dlg.core.api.PeerSearchResult());
        }
        this.searchResults = values.getRepeatedObj(1, _searchResults);
        List<im.dlg.core.api.User> _users = new ArrayList<im.dlg.core.api.User>();
        for (int i = 0; i < values.getRepeatedCount(2); i++) {
            _users.add(new im.dlg.core.api.User());
        }
        this.users = values.getRepeatedObj(2, _users);
        List<im.dlg.core.api.Group> _groups = new ArrayList<im.dlg.core.api.Group>();
        for (int i = 0; i < values.getRepeatedCount(3); i++) {
            _groups.add(new im.dlg.core.api.Group());
        }
        this.groups = values.getRepeatedObj(3, _groups);
        // Here the out-peer lists use field numbers 4 and 5, while MessageSearchResponse puts its
        // out-peers at 5 and 6 after a bytes field. Numbering is per class and must match write
        // below.
        List<im.dlg.core.api.UserOutPeer> _userPeers = new ArrayList<im.dlg.core.api.UserOutPeer>();
        for (int i = 0; i < values.getRepeatedCount(4); i++) {
            _userPeers.add(new im.dlg.core.api.UserOutPeer());
        }
        this.userPeers = values.getRepeatedObj(4, _userPeers);
        List<im.dlg.core.api.GroupOutPeer> _groupPeers = new ArrayList<im.dlg.core.api.GroupOutPeer>();
        for (int i = 0; i < values.getRepeatedCount(5); i++) {
            _groupPeers.add(new im.dlg.core.api.GroupOutPeer());
        }
        this.groupPeers = values.getRepeatedObj(5, _groupPeers);
    }
    
    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // All five lists go to writeRepeatedObj with no null check, in the same field order that
        // read uses.
        writer.writeRepeatedObj(1, this.searchResults);
        writer.writeRepeatedObj(2, this.users);
        writer.writeRepeatedObj(3, this.groups);
        writer.writeRepeatedObj(4, this.userPeers);
        writer.writeRepeatedObj(5, this.groupPeers);
    }
    
    @Override
    public String toString() {
        String res = "";
        res = "tuple PeerSearch{";
        // Each list is reduced to *** or null, so the output shows presence but not size or
        // contents. For example, an instance with only users set prints users=*** and null for the
        // other four.
        res += "searchResults=" + (this.searchResults != null ? "***" : "null");
        res += ", users=" + (this.users != null ? "***" : "null");
        res += ", groups=" + (this.groups != null ? "***" : "null");
        res += ", userPeers=" + (this.userPeers != null ? "***" : "null");
        res += ", groupPeers=" + (this.groupPeers != null ? "***" : "null");
        res += "}";
        return res;
    }
    
    @Override
    public int getTypeId() {
        return 234;
    }
}
