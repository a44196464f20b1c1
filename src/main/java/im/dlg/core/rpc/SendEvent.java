/*
 * Defines a request holding an event name under tag 1 and an optional payload string under tag 2,
 * with BusAckResponse as its reply type. Callers can build it through the two-argument constructor
 * and read it back through getName and getPayload. parse fills it through read.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class SendEvent extends im.dlg.core.network.parser.RpcRequest<BusAckResponse> {
    public static SendEvent parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SendEvent(), src);
    }

    private String name;
    private String payload;

    public SendEvent(String name, String payload) {
        this.name = name;
        this.payload = payload;
    }

    public SendEvent() {

    }

    public String getName() {
        return this.name;
    }

    public String getPayload() {
        return this.payload;
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.name = values.getString(1);
        // name is read with getString, while payload uses optString and stays null when tag 2 is
        // not read. This matches write, which always emits name and emits payload only when it is
        // set.
        this.payload = values.optString(2);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // name is required, and a null value throws IOException before any tag is written.
        if (this.name == null) {
            throw new IOException();
        }
        writer.writeString(1, this.name);
        if (this.payload != null) {
            writer.writeString(2, this.payload);
        }
    }


    @Override
    public String toString() {
        String res = "rpc SendEvent{";
        // Both strings are masked, so only null, *empty* or *** appear. For example, a payload of
        // "" prints *empty*.
        res += "name=" + (this.name != null ? (this.name.isEmpty() ? "*empty*" : "***") : "null");
        res += ", payload=" + (this.payload != null ? (this.payload.isEmpty() ? "*empty*" : "***") : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 153;
    }

    @Override
    public String getTypeName() {
        return "SendEvent";
    }
}
