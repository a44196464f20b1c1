/*
 * Holds one page of calls with the user and group peers they involve, plus an optional offset for
 * the next page. These are repeated Bser fields 1 to 3 and bytes field 4. An instance can come
 * from parsed bytes or from the four-argument constructor. serialize writes the same field numbers
 * back and leaves field 4 out when the offset is null.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.ApiCall;
import im.dlg.core.api.ApiGroupPeer;
import im.dlg.core.api.ApiUserPeer;
import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoadCalls extends Response {

    private List<ApiCall> calls;
    private List<ApiUserPeer> users;
    private List<ApiGroupPeer> groups;
    private byte[] nextOffset;

    public LoadCalls() {

    }

    /**
     * Stores the four references as given, with no copying or checks. A null offset is allowed and
     * is later left out by serialize.
     */
    public LoadCalls(List<ApiCall> calls, List<ApiUserPeer> users, List<ApiGroupPeer> groups, byte[] nextOffset) {
        this.calls = calls;
        this.users = users;
        this.groups = groups;
        this.nextOffset = nextOffset;
    }

    public static LoadCalls parse(byte[] data) throws IOException {
        return BserParser.parse(new LoadCalls(), data);
    }

    public List<ApiCall> getCalls() {
        return this.calls;
    }

    public List<ApiUserPeer> getUsers() {
        return this.users;
    }

    public List<ApiGroupPeer> getGroups() {
        return this.groups;
    }

    public byte[] getNextOffset() {
        return this.nextOffset;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Each list is sized from getRepeatedCount for its field number before getRepeatedObj
        // returns the filled list. For example, five calls in field 1 produce five blank ApiCall
        // objects here.
        this.calls = new ArrayList<ApiCall>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            this.calls.add(new ApiCall());
        }
        this.calls = values.getRepeatedObj(1, this.calls);
        // users and groups hold peer objects (ApiUserPeer and ApiGroupPeer), not full user or
        // group records, whatever the field names suggest.
        this.users = new ArrayList<ApiUserPeer>();
        for (int i = 0; i < values.getRepeatedCount(2); i++) {
            this.users.add(new ApiUserPeer());
        }
        this.users = values.getRepeatedObj(2, this.users);
        this.groups = new ArrayList<ApiGroupPeer>();
        for (int i = 0; i < values.getRepeatedCount(3); i++) {
            this.groups.add(new ApiGroupPeer());
        }
        this.groups = values.getRepeatedObj(3, this.groups);
        // Field 4 is optional. When it is absent, nextOffset stays null and getNextOffset returns
        // null.
        this.nextOffset = values.optBytes(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.calls);
        writer.writeRepeatedObj(2, this.users);
        writer.writeRepeatedObj(3, this.groups);
        // Only the offset is null-checked; the three lists go straight to writeRepeatedObj.
        if (this.nextOffset != null) {
            writer.writeBytes(4, this.nextOffset);
        }
    }

    @Override
    public String toString() {
        String res = "tuple LoadCalls{";
        res += "calls=" + (this.calls != null ? "***" : "null");
        res += ", users=" + (this.users != null ? "***" : "null");
        res += ", groups=" + (this.groups != null ? "***" : "null");
        res += ", nextOffset=" + (this.nextOffset != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return 2608;
    }
}
