/*
 * Defines a request that sets the avatar of a space. It carries the space id as raw bytes under
 * tag 1 and an optional FileLocation object under tag 3, with SetSpaceAvatarResponse as its reply
 * type. parse runs read on a fresh instance, and write emits the same two tags.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class SetSpaceAvatar extends im.dlg.core.network.parser.RpcRequest<SetSpaceAvatarResponse> {
    public static SetSpaceAvatar parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SetSpaceAvatar(), src);
    }

    private im.dlg.runtime.ids.MessageId spaceId;
    private im.dlg.core.api.FileLocation fileLocation;

    public SetSpaceAvatar() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.spaceId = im.dlg.runtime.MessageIdUtils.fromBytes(values.getBytes(1));
        // The file location sits under tag 3, not tag 2, and read and write must keep that tag the
        // same. optObj fills a new FileLocation, or leaves the field null when the tag is not
        // read.
        this.fileLocation = values.optObj(3, new im.dlg.core.api.FileLocation());
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // spaceId must be non-null because toByteArray is called on it directly. A null
        // fileLocation omits tag 3.
        writer.writeBytes(1, this.spaceId.toByteArray());
        if (this.fileLocation != null) {
            writer.writeObject(3, this.fileLocation);
        }
    }


    @Override
    public String toString() {
        String res = "rpc SetSpaceAvatar{";
        res += "spaceId=" + this.spaceId;
        res += ", fileLocation=" + this.fileLocation;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 1685;
    }

    @Override
    public String getTypeName() {
        return "SetSpaceAvatar";
    }
}
