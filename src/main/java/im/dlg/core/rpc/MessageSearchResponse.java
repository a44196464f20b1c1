/*
 * Holds a message search reply made of result entries, the users and groups they refer to, the
 * matching user and group out-peer lists, and an optional opaque byte array in field 4. parseFrom
 * creates an empty instance and hands it to BserParser, which calls read. write emits the same six
 * field numbers that read consumes, so the two must change together. The getters return the stored
 * lists themselves, not copies.
 */
package im.dlg.core.rpc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MessageSearchResponse extends im.dlg.core.network.parser.Response {
    private List<im.dlg.core.api.MessageSearchResult> searchResults;

    private List<im.dlg.core.api.User> users;

    private List<im.dlg.core.api.Group> groups;

    /**
     * Optional state: read stores whatever optBytes returns for field 4, and write emits field 4
     * only when the array is non-null. No getter exposes it, so only write and toString use it.
     */
    private byte[] loadMoreState;

    private List<im.dlg.core.api.UserOutPeer> userOutPeers;

    private List<im.dlg.core.api.GroupOutPeer> groupOutPeers;

    public MessageSearchResponse() {

    }

    public static MessageSearchResponse parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new MessageSearchResponse(), data);
    }

    public List<im.dlg.core.api.MessageSearchResult> getSearchResults() {
        return this.searchResults;
    }

    public List<im.dlg.core.api.User> getUsers() {
        return this.users;
    }

    public List<im.dlg.core.api.Group> getGroups() {
        return this.groups;
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // Each repeated field is decoded the same way. First a list is pre-filled with one blank
        // instance per element counted under that field number. Then that list goes to
        // getRepeatedObj, whose return value becomes the field. For example, three results encoded
        // under field 1 give three blank MessageSearchResult objects before decoding.
        List<im.dlg.core.api.MessageSearchResult> _searchResults = new ArrayList<im.dlg.core.api.MessageSearchResult>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            _searchResults.add(new im.dlg.core.api.MessageSearchResult());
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
        this.loadMoreState = values.optBytes(4);
        List<im.dlg.core.api.UserOutPeer> _userOutPeers = new ArrayList<im.dlg.core.api.UserOutPeer>();
        for (int i = 0; i < values.getRepeatedCount(5); i++) {
            _userOutPeers.add(new im.dlg.core.api.UserOutPeer());
        }
        this.userOutPeers = values.getRepeatedObj(5, _userOutPeers);
        List<im.dlg.core.api.GroupOutPeer> _groupOutPeers = new ArrayList<im.dlg.core.api.GroupOutPeer>();
        for (int i = 0; i < values.getRepeatedCount(6); i++) {
            _groupOutPeers.add(new im.dlg.core.api.GroupOutPeer());
        }
        this.groupOutPeers = values.getRepeatedObj(6, _groupOutPeers);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // Unlike loadMoreState, the five lists go to writeRepeatedObj without a null check, in the
        // same field order that read uses.
        writer.writeRepeatedObj(1, this.searchResults);
        writer.writeRepeatedObj(2, this.users);
        writer.writeRepeatedObj(3, this.groups);
        if (this.loadMoreState != null) {
            writer.writeBytes(4, this.loadMoreState);
        }
        writer.writeRepeatedObj(5, this.userOutPeers);
        writer.writeRepeatedObj(6, this.groupOutPeers);
    }

    @Override
    public String toString() {
        String res = "";
        res = "response MessageSearchResponse{";
        res += "searchResults=" + this.searchResults;
        res += ", users=" + this.users;
        res += ", groups=" + this.groups;
        // The lists print in full through their own toString, but the byte state is reduced to ***
        // or null, so its bytes never appear in the text.
        res += ", loadMoreState=" + (this.loadMoreState != null ? "***" : "null");
        res += ", userOutPeers=" + this.userOutPeers;
        res += ", groupOutPeers=" + this.groupOutPeers;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 218;
    }
}
