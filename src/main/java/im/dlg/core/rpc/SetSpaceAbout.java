/*
 * Defines a request that sets the about text of a space. It carries the space id as raw bytes
 * under tag 1 and an optional about string under tag 2, with SetSpaceAboutResponse as its reply
 * type. parse fills it through read, and write encodes the same tags.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class SetSpaceAbout extends im.dlg.core.network.parser.RpcRequest<SetSpaceAboutResponse> {
    public static SetSpaceAbout parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SetSpaceAbout(), src);
    }

    private im.dlg.runtime.ids.MessageId id;
    private String about;

    public SetSpaceAbout() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // The id is rebuilt from bytes with MessageIdUtils.fromBytes. about stays null when tag 2
        // is not read.
        this.id = im.dlg.runtime.MessageIdUtils.fromBytes(values.getBytes(1));
        this.about = values.optString(2);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // id is dereferenced with no check, so it must be set before write. A null about just
        // omits tag 2.
        writer.writeBytes(1, this.id.toByteArray());
        if (this.about != null) {
            writer.writeString(2, this.about);
        }
    }


    @Override
    public String toString() {
        String res = "rpc SetSpaceAbout{";
        res += "id=" + this.id;
        // about is masked to null, *empty* or ***, while id is printed in full.
        res += ", about=" + (this.about != null ? (this.about.isEmpty() ? "*empty*" : "***") : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 1654;
    }

    @Override
    public String getTypeName() {
        return "SetSpaceAbout";
    }
}
