/*
 * Defines a request holding a long phoneNumber, a token string, an int appId and an apiKey string
 * under tags 1 to 4, with BusAckResponse as its reply type. The only constructor takes no
 * arguments, so the fields are filled by read during parse. write encodes the fields in tag order.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class SendAuthCallObsolete extends im.dlg.core.network.parser.RpcRequest<BusAckResponse> {
    public static SendAuthCallObsolete parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SendAuthCallObsolete(), src);
    }

    private long phoneNumber;
    private String token;
    private int appId;
    private String apiKey;

    public SendAuthCallObsolete() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.phoneNumber = values.getLong(1);
        this.token = values.getString(2);
        this.appId = values.getInt(3);
        this.apiKey = values.getString(4);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // The primitive fields phoneNumber and appId are always written. token and apiKey are
        // required, and a null token throws only after tag 1 has been written.
        writer.writeLong(1, this.phoneNumber);
        if (this.token == null) {
            throw new IOException();
        }
        writer.writeString(2, this.token);
        writer.writeInt(3, this.appId);
        if (this.apiKey == null) {
            throw new IOException();
        }
        writer.writeString(4, this.apiKey);
    }


    /**
     * token is left out entirely. appId and apiKey are masked, so only zero, empty or null state
     * shows. For example, apiKey "" prints *empty*, and appId 5 prints ***, while phoneNumber is
     * printed as it is.
     */
    @Override
    public String toString() {
        String res = "rpc SendAuthCallObsolete{";
        res += "phoneNumber=" + this.phoneNumber;
        res += ", appId=" + (this.appId != 0 ? "***" : "0");
        res += ", apiKey=" + (this.apiKey != null ? (this.apiKey.isEmpty() ? "*empty*" : "***") : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 90;
    }

    @Override
    public String getTypeName() {
        return "SendAuthCallObsolete";
    }
}
