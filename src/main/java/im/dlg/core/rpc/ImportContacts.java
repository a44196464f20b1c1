/*
 * Holds the reply to a contact import: the users found, a sequence number, an opaque state blob
 * and user peers, stored in Bser fields 1 to 4. The static parse hands a new instance to
 * BserParser, which fills it through parse(BserValues). serialize writes the values back under the
 * same field numbers, and toString masks every value.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.ApiUser;
import im.dlg.core.api.ApiUserPeer;
import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImportContacts extends Response {

    private List<ApiUser> users;
    private int seq;
    private byte[] state;
    private List<ApiUserPeer> userPeers;

    public ImportContacts() {

    }

    public static ImportContacts parse(byte[] data) throws IOException {
        return BserParser.parse(new ImportContacts(), data);
    }

    public List<ApiUser> getUsers() {
        return this.users;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // A repeated object field is read in two steps: build a list holding one blank ApiUser per
        // entry that getRepeatedCount reports for field 1, then replace it with the list
        // getRepeatedObj returns. With zero entries the list stays empty.
        this.users = new ArrayList<ApiUser>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            this.users.add(new ApiUser());
        }
        this.users = values.getRepeatedObj(1, this.users);
        this.seq = values.getInt(2);
        this.state = values.getBytes(3);
        this.userPeers = new ArrayList<ApiUserPeer>();
        for (int i = 0; i < values.getRepeatedCount(4); i++) {
            this.userPeers.add(new ApiUserPeer());
        }
        this.userPeers = values.getRepeatedObj(4, this.userPeers);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.users);
        writer.writeInt(2, this.seq);
        // The state blob is the only field serialize refuses to write when null. The IOException
        // comes after users and seq have already gone to the writer.
        if (this.state == null) {
            throw new IOException();
        }
        writer.writeBytes(3, this.state);
        writer.writeRepeatedObj(4, this.userPeers);
    }

    @Override
    public String toString() {
        String res = "tuple ImportContacts{";
        res += "users=" + (this.users != null ? "***" : "null");
        // seq prints as 0 when it is zero and as *** otherwise, so logs show whether it was set
        // without showing its value.
        res += ", seq=" + (this.seq != 0 ? "***" : "0");
        res += ", state=" + (this.state != null ? "***" : "null");
        res += ", userPeers=" + (this.userPeers != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return 8;
    }
}
