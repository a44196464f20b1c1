/*
 * Asks for groups by a list of ids and expects a ResponseGroups reply. The ids travel as repeated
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
 * Asks for the groups of the ids.
 */
public class RequestLoadGroups extends RpcRequest<ResponseGroups> {

    private List<Integer> groupIds;

    public RequestLoadGroups() {
    }

    public RequestLoadGroups(List<Integer> groupIds) {
        this.groupIds = groupIds;
    }

    public static RequestLoadGroups parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestLoadGroups(), data);
    }

    public List<Integer> getGroupIds() {
        return groupIds;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // The list given back by getRepeatedInt becomes the field.
        groupIds = values.getRepeatedInt(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // The list the caller passed is written with no copy or check made here.
        writer.writeRepeatedInt(1, groupIds);
    }

    @Override
    public int getTypeId() {
        return 4402;
    }

    @Override
    public String getTypeName() {
        return "LoadGroups";
    }
}
