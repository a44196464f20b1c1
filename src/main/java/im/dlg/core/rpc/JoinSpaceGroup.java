/*
 * Holds a space and, optionally, a group as Bser object fields 1 and 2. The space is required in
 * both directions. The group is read with optObj and written only when present.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.ApiGroup;
import im.dlg.core.api.ApiSpace;
import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

public class JoinSpaceGroup extends Response {

    private ApiSpace space;
    private ApiGroup group;

    public JoinSpaceGroup() {

    }

    public static JoinSpaceGroup parse(byte[] data) throws IOException {
        return BserParser.parse(new JoinSpaceGroup(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.space = values.getObj(1, new ApiSpace());
        // optObj makes field 2 optional, so group may be null after parsing. serialize mirrors
        // this by skipping the group when it is null.
        this.group = values.optObj(2, new ApiGroup());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // A null space throws IOException before either field is written.
        if (this.space == null) {
            throw new IOException();
        }
        writer.writeObject(1, this.space);
        if (this.group != null) {
            writer.writeObject(2, this.group);
        }
    }

    @Override
    public String toString() {
        String res = "tuple JoinSpaceGroup{";
        res += "space=" + (this.space != null ? "***" : "null");
        res += ", group=" + (this.group != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return 46850;
    }
}
