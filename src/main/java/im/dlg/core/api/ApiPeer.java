/*
 * Converts a peer to and from BSER fields: its kind (1), numeric id (2) and an optional string id
 * (3). The kind goes through ApiPeerType, and the string id is written only when it is non-null.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A conversation partner on the wire: kind, id and the string id of SIP peers.
 */
public class ApiPeer extends BserObject {

    private ApiPeerType type;
    private int id;
    private String strId;

    public ApiPeer() {

    }

    public ApiPeer(ApiPeerType type, int id, String strId) {
        this.type = type;
        this.id = id;
        this.strId = strId;
    }

    public ApiPeerType getType() {
        return this.type;
    }

    public int getId() {
        return this.id;
    }

    public String getStrId() {
        return this.strId;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Unknown kind numbers map to UNSUPPORTED_VALUE rather than failing; for example, 7
        // matches no constant and becomes UNSUPPORTED_VALUE.
        this.type = ApiPeerType.fromValue(values.getInt(1));
        this.id = values.getInt(2);
        this.strId = values.optString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // An unsupported kind is written back as -1, so an unknown 7 read earlier does not
        // round-trip as 7.
        writer.writeInt(1, this.type.getValue());
        writer.writeInt(2, this.id);
        if (this.strId != null) {
            writer.writeString(3, this.strId);
        }
    }

    @Override
    public String toString() {
        String res = "ApiPeer{";
        res += "type=" + this.type;
        res += ", id=" + this.id;
        res += ", strId=" + this.strId;
        res += "}";
        return res;
    }
}
