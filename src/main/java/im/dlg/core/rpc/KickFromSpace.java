/*
 * Wraps the affected ApiSpaceMember as Bser object field 1, with the same shape as InviteToSpace
 * and LeaveSpace. parse fills a new ApiSpaceMember, serialize rejects null with IOException, and
 * toString masks the value.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.ApiSpaceMember;
import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

public class KickFromSpace extends Response {

    private ApiSpaceMember member;

    public KickFromSpace() {

    }

    public static KickFromSpace parse(byte[] data) throws IOException {
        return BserParser.parse(new KickFromSpace(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.member = values.getObj(1, new ApiSpaceMember());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The null check comes before the write, so a failed serialize leaves nothing from this
        // object in the writer.
        if (this.member == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.member);
    }

    @Override
    public String toString() {
        String res = "tuple KickFromSpace{";
        res += "member=" + (this.member != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return 1679;
    }
}
