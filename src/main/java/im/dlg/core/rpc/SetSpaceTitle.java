/*
 * Defines a request that sets the title of a space. It carries the space id as raw bytes under tag
 * 1 and a required title string under tag 2, with SetSpaceTitleResponse as its reply type. parse
 * fills it through read, and write encodes both tags in order.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class SetSpaceTitle extends im.dlg.core.network.parser.RpcRequest<SetSpaceTitleResponse> {
    public static SetSpaceTitle parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SetSpaceTitle(), src);
    }

    private im.dlg.runtime.ids.MessageId id;
    private String title;

    public SetSpaceTitle() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // The id is rebuilt from bytes with MessageIdUtils.fromBytes. The title is read with
        // getString, matching write, which always emits it.
        this.id = im.dlg.runtime.MessageIdUtils.fromBytes(values.getBytes(1));
        this.title = values.getString(2);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // id is written first and without a null check. A null title then throws IOException after
        // tag 1 has already been written.
        writer.writeBytes(1, this.id.toByteArray());
        if (this.title == null) {
            throw new IOException();
        }
        writer.writeString(2, this.title);
    }


    @Override
    public String toString() {
        String res = "rpc SetSpaceTitle{";
        res += "id=" + this.id;
        // The title is masked to null, *empty* or ***, so its text is never printed.
        res += ", title=" + (this.title != null ? (this.title.isEmpty() ? "*empty*" : "***") : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 1650;
    }

    @Override
    public String getTypeName() {
        return "SetSpaceTitle";
    }
}
