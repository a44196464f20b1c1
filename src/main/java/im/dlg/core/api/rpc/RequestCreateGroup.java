/*
 * RPC request 4408 that creates a group from a title, a type number and a list of user ids,
 * answered with ResponseGroups. The members travel as a repeated int in field 3 through
 * getRepeatedInt and writeRepeatedInt, so the list order is what gets encoded. Duplicate uids are
 * passed on as given, since nothing here checks them.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;
import java.util.List;

/**
 * Creates a group (type 0) or channel (type 1) with a title (1) and the first members (3).
 */
public class RequestCreateGroup extends RpcRequest<ResponseGroups> {

    private String title;
    /**
     * Nothing here limits the value, so numbers other than the two listed are sent as given.
     */
    private int type;
    private List<Integer> uids;

    public RequestCreateGroup() {
    }

    public RequestCreateGroup(String title, int type, List<Integer> uids) {
        this.title = title;
        this.type = type;
        // The list is kept by reference, so later changes by the caller show up when serialize
        // runs.
        this.uids = uids;
    }

    public static RequestCreateGroup parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestCreateGroup(), data);
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public List<Integer> getUids() {
        return uids;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        title = values.getString(1);
        type = values.getInt(2);
        uids = values.getRepeatedInt(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, title);
        writer.writeInt(2, type);
        writer.writeRepeatedInt(3, uids);
    }

    @Override
    public int getTypeId() {
        return 4408;
    }

    @Override
    public String getTypeName() {
        return "CreateGroup";
    }
}
