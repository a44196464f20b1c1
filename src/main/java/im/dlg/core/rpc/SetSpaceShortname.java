/*
 * Defines a request that sets the shortname of a space. It carries the space id as raw bytes under
 * tag 1 and an optional shortname string under tag 2, with SetSpaceShortnameResponse as its reply
 * type. parse fills it through read, and write mirrors the same tags.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class SetSpaceShortname extends im.dlg.core.network.parser.RpcRequest<SetSpaceShortnameResponse> {
    public static SetSpaceShortname parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SetSpaceShortname(), src);
    }

    private im.dlg.runtime.ids.MessageId id;
    private String shortname;

    public SetSpaceShortname() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // The id is decoded from the tag 1 bytes. optString leaves shortname null when tag 2 is
        // not read.
        this.id = im.dlg.runtime.MessageIdUtils.fromBytes(values.getBytes(1));
        this.shortname = values.optString(2);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // id must be set before write because it is dereferenced directly. A null shortname is
        // left out rather than rejected.
        writer.writeBytes(1, this.id.toByteArray());
        if (this.shortname != null) {
            writer.writeString(2, this.shortname);
        }
    }


    @Override
    public String toString() {
        String res = "rpc SetSpaceShortname{";
        res += "id=" + this.id;
        // The shortname is masked to null, *empty* or ***, while the id is printed in full.
        res += ", shortname=" + (this.shortname != null ? (this.shortname.isEmpty() ? "*empty*" : "***") : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 1652;
    }

    @Override
    public String getTypeName() {
        return "SetSpaceShortname";
    }
}
