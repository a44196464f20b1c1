/*
 * Defines a request with no payload. read and write do nothing, so the encoded body is empty and
 * parse only returns a new instance. The request is told apart only by its type id and type name,
 * and its reply type is BusAckResponse.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class RestoreNotifications extends im.dlg.core.network.parser.RpcRequest<BusAckResponse> {
    public static RestoreNotifications parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new RestoreNotifications(), src);
    }


    public RestoreNotifications() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
    }


    @Override
    public String toString() {
        String res = "rpc RestoreNotifications{";
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 2642;
    }

    @Override
    public String getTypeName() {
        return "RestoreNotifications";
    }
}
