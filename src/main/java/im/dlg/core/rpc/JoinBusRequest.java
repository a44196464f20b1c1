/*
 * The JoinEventBus request, answered with JoinBusResponse. write puts the bus id in field 1 and
 * the timeout in field 2, and read takes them back from the same fields, so parse restores what
 * write encoded. It goes out under header 2668, and its type name is what ApiClient puts into the
 * messages of its errors.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class JoinBusRequest extends im.dlg.core.network.parser.RpcRequest<JoinBusResponse> {
    public static JoinBusRequest parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new JoinBusRequest(), src);
    }

    private String busId;
    private long timeout;

    public JoinBusRequest(String busId, long timeout) {
        this.busId = busId;
        this.timeout = timeout;
    }

    /**
     * The empty constructor is the one parse fills through read.
     */
    public JoinBusRequest() {

    }

    public String getBusId() {
        return this.busId;
    }

    public long getTimeout() {
        return this.timeout;
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.busId = values.getString(1);
        this.timeout = values.getLong(2);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        writer.writeString(1, this.busId);
        writer.writeLong(2, this.timeout);
    }

    @Override
    public String toString() {
        String res = "rpc JoinEventBus{";
        res += "busId=" + this.busId;
        res += ", timeout=" + this.timeout;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 2668;
    }

    @Override
    public String getTypeName() {
        return "JoinEventBus";
    }
}
