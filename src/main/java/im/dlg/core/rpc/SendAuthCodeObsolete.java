/*
 * Defines a request holding a long phoneNumber, an int appId and an apiKey string under tags 1 to
 * 3, with SendAuthCodeObsoleteResponse as its reply type. The fields are only filled through read
 * during parse. write emits them in tag order.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class SendAuthCodeObsolete extends im.dlg.core.network.parser.RpcRequest<SendAuthCodeObsoleteResponse> {
    public static SendAuthCodeObsolete parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SendAuthCodeObsolete(), src);
    }

    private long phoneNumber;
    private int appId;
    private String apiKey;

    public SendAuthCodeObsolete() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.phoneNumber = values.getLong(1);
        this.appId = values.getInt(2);
        this.apiKey = values.getString(3);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // Tags 1 and 2 come from primitives, so they are always emitted. A null apiKey throws
        // IOException only after those two tags have been written.
        writer.writeLong(1, this.phoneNumber);
        writer.writeInt(2, this.appId);
        if (this.apiKey == null) {
            throw new IOException();
        }
        writer.writeString(3, this.apiKey);
    }


    /**
     * appId and apiKey are masked. For example, appId 0 prints 0 while any other value prints ***,
     * and a non-empty apiKey prints ***.
     */
    @Override
    public String toString() {
        String res = "rpc SendAuthCodeObsolete{";
        res += "phoneNumber=" + this.phoneNumber;
        res += ", appId=" + (this.appId != 0 ? "***" : "0");
        res += ", apiKey=" + (this.apiKey != null ? (this.apiKey.isEmpty() ? "*empty*" : "***") : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 1;
    }

    @Override
    public String getTypeName() {
        return "SendAuthCodeObsolete";
    }
}
