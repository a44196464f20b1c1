/*
 * Asks for users by a list of ids and expects a ResponseUsers reply. The ids travel as repeated
 * ints in field 1.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;
import java.util.List;

/**
 * Asks for the users of the ids.
 */
public class RequestLoadUsers extends RpcRequest<ResponseUsers> {

    private List<Integer> uids;

    public RequestLoadUsers() {
    }

    public RequestLoadUsers(List<Integer> uids) {
        this.uids = uids;
    }

    public static RequestLoadUsers parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestLoadUsers(), data);
    }

    public List<Integer> getUids() {
        return uids;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // The result of getRepeatedInt becomes the field directly.
        uids = values.getRepeatedInt(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The caller's list is written as given, in its order and with any repeats.
        writer.writeRepeatedInt(1, uids);
    }

    @Override
    public int getTypeId() {
        return 4400;
    }

    @Override
    public String getTypeName() {
        return "LoadUsers";
    }
}
