/*
 * Defines a contact search request that holds a required query string under tag 1 and a list of
 * Optimization values. Each Optimization travels as a repeated integer under tag 2. read turns the
 * integers back into enum values in order, and write turns each value back into its integer.
 */
package im.dlg.core.rpc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchContacts extends im.dlg.core.network.parser.RpcRequest<SearchContactsResponse> {
    public static SearchContacts parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SearchContacts(), src);
    }

    private String request;
    private List<im.dlg.core.api.Optimization> optimizations;

    public SearchContacts(String request, List<im.dlg.core.api.Optimization> optimizations) {
        this.request = request;
        this.optimizations = optimizations;
    }

    public SearchContacts() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.request = values.getString(1);
        // read always replaces the list with a new ArrayList. When no tag 2 entries are read, the
        // result is an empty list rather than null.
        this.optimizations = new ArrayList<im.dlg.core.api.Optimization>();
        // Each integer is mapped through Optimization.fromValue in order. For example, the
        // repeated ints [x, y] yield a two-element list [fromValue(x), fromValue(y)].
        for (int i : values.getRepeatedInt(2)) {
            this.optimizations.add(im.dlg.core.api.Optimization.fromValue(i));
        }
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        if (this.request == null) {
            throw new IOException();
        }
        writer.writeString(1, this.request);
        // optimizations must be non-null because the loop dereferences it. An empty list writes no
        // tag 2 at all. Each element is emitted as its own tag 2 int in list order.
        for (im.dlg.core.api.Optimization v : this.optimizations) {
            writer.writeInt(2, v.getValue());
        }
    }


    @Override
    public String toString() {
        String res = "rpc SearchContacts{";
        res += "request=" + this.request;
        // Shows only whether the list is present, not its contents.
        res += ", optimizations=" + (this.optimizations != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 112;
    }

    @Override
    public String getTypeName() {
        return "SearchContacts";
    }
}
