/*
 * Holds the reply to joining a group: the group, its users and user peers, a message id, a
 * sequence number, a state blob and a date. parse reads Bser fields in the order 1, 5, 7, 8, 2, 3,
 * 4, and serialize writes them in that same order. The field numbers, not the positions, tie each
 * value to its field. Getters expose every field except userPeers.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.ApiGroup;
import im.dlg.core.api.ApiUser;
import im.dlg.core.api.ApiUserPeer;
import im.dlg.core.network.parser.Response;
import im.dlg.runtime.MessageIdUtils;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.MessageId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JoinGroup extends Response {

    private ApiGroup group;
    private List<ApiUser> users;
    private List<ApiUserPeer> userPeers;
    private MessageId mid;
    private int seq;
    private byte[] state;
    private long date;

    public JoinGroup() {

    }

    public static JoinGroup parse(byte[] data) throws IOException {
        return BserParser.parse(new JoinGroup(), data);
    }

    public ApiGroup getGroup() {
        return this.group;
    }

    public List<ApiUser> getUsers() {
        return this.users;
    }

    public MessageId getMid() {
        return this.mid;
    }

    public int getSeq() {
        return this.seq;
    }

    public byte[] getState() {
        return this.state;
    }

    public long getDate() {
        return this.date;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // group comes from field 1 through getObj, filling a fresh ApiGroup. serialize later
        // refuses a null group.
        this.group = values.getObj(1, new ApiGroup());
        // users (field 5) and userPeers (field 7) are each pre-filled with one blank object per
        // counted entry before getRepeatedObj fills and returns them. With zero entries both stay
        // empty.
        this.users = new ArrayList<ApiUser>();
        for (int i = 0; i < values.getRepeatedCount(5); i++) {
            this.users.add(new ApiUser());
        }
        this.users = values.getRepeatedObj(5, this.users);
        this.userPeers = new ArrayList<ApiUserPeer>();
        for (int i = 0; i < values.getRepeatedCount(7); i++) {
            this.userPeers.add(new ApiUserPeer());
        }
        this.userPeers = values.getRepeatedObj(7, this.userPeers);
        // The field 8 bytes become a MessageId through MessageIdUtils.fromBytes. serialize writes
        // mid.toByteArray() back under the same number.
        this.mid = MessageIdUtils.fromBytes(values.getBytes(8));
        // seq, state and date come from fields 2, 3 and 4, read after the higher-numbered fields
        // above.
        this.seq = values.getInt(2);
        this.state = values.getBytes(3);
        this.date = values.getLong(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // group is checked before anything is written. state is checked only after fields 1, 5, 7,
        // 8 and 2 are already out, so a null state throws IOException partway through.
        if (this.group == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.group);
        writer.writeRepeatedObj(5, this.users);
        writer.writeRepeatedObj(7, this.userPeers);
        writer.writeBytes(8, this.mid.toByteArray());
        writer.writeInt(2, this.seq);
        if (this.state == null) {
            throw new IOException();
        }
        writer.writeBytes(3, this.state);
        writer.writeLong(4, this.date);
    }

    @Override
    public String toString() {
        String res = "tuple JoinGroup{";
        res += "group=" + (this.group != null ? "***" : "null");
        res += ", users=" + (this.users != null ? "***" : "null");
        res += ", userPeers=" + (this.userPeers != null ? "***" : "null");
        res += ", mid=" + (this.mid != null ? "***" : "null");
        res += ", seq=" + (this.seq != 0 ? "***" : "0");
        res += ", state=" + (this.state != null ? "***" : "null");
        // Every field is masked: references print null or ***, and seq and date print 0 or ***.
        res += ", date=" + (this.date != 0 ? "***" : "0");
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return 181;
    }
}
