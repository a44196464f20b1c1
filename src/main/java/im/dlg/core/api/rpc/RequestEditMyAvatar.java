/*
 * Wraps raw image bytes as a one-field RPC request that is answered by a bus acknowledgement.
 * parse and serialize mirror each other on field 1.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.rpc.BusAckResponse;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Sets the signed-in user's avatar to the image.
 */
public class RequestEditMyAvatar extends RpcRequest<BusAckResponse> {

    private byte[] image;

    public RequestEditMyAvatar() {

    }

    public RequestEditMyAvatar(byte[] image) {
        this.image = image;
    }

    public static RequestEditMyAvatar parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestEditMyAvatar(), data);
    }

    public byte[] getImage() {
        return image;
    }

    @Override
    public int getTypeId() {
        return 4111;
    }

    @Override
    public String getTypeName() {
        return "EditMyAvatar";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Field 1 is read with getBytes, not an opt form, so the image counts as always present.
        this.image = values.getBytes(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeBytes(1, this.image);
    }

    @Override
    public String toString() {
        // Leaves the image out, so logging the request never prints its bytes.
        return "rpc EditMyAvatar{}";
    }
}
