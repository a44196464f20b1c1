package im.dlg.core.rpc;

import im.dlg.core.api.ApiUserPeer;
import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one list of blocked user peers in field 1.
 */
public class LoadBlockedUsers extends Response {

    private List<ApiUserPeer> userPeers;

    public LoadBlockedUsers() {

    }

    public static LoadBlockedUsers parse(byte[] data) throws IOException {
        return BserParser.parse(new LoadBlockedUsers(), data);
    }

    public List<ApiUserPeer> getUserPeers() {
        return this.userPeers;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // One empty ApiUserPeer per entry counted in field 1 is supplied, then replaced by the
        // list getRepeatedObj returns.
        this.userPeers = new ArrayList<ApiUserPeer>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            this.userPeers.add(new ApiUserPeer());
        }
        this.userPeers = values.getRepeatedObj(1, this.userPeers);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The list is passed on without a null check.
        writer.writeRepeatedObj(1, this.userPeers);
    }

    @Override
    public String toString() {
        // Only whether the list is null shows.
        String res = "tuple LoadBlockedUsers{";
        res += "userPeers=" + (this.userPeers != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return 2639;
    }
}
