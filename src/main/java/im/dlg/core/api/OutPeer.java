/*
 * Holds a peer's type, int id, long access hash and an optional string id in fields 1 to 4. The
 * type travels as its int value: fromValue turns it back into an ApiPeerType on parse, and
 * getValue turns it into an int on serialize. The string id is read with optString and written
 * only when it is non-null.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A peer together with the access hash the server wants in requests about it.
 */
public class OutPeer extends BserObject {

    private ApiPeerType type;
    private int id;
    /**
     * No getter exposes it; it leaves the object only through serialize and toString.
     */
    private long accessHash;
    private String stringId;

    public OutPeer() {

    }

    public OutPeer(ApiPeerType type, int id, long accessHash, String stringId) {
        this.type = type;
        this.id = id;
        this.accessHash = accessHash;
        this.stringId = stringId;
    }

    public ApiPeerType getType() {
        return this.type;
    }

    public int getId() {
        return this.id;
    }

    public String getStringId() {
        return this.stringId;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Field 1 holds the type's number, which fromValue converts back into an ApiPeerType.
        this.type = ApiPeerType.fromValue(values.getInt(1));
        this.id = values.getInt(2);
        this.accessHash = values.getLong(3);
        // Read with optString because field 4 may be absent.
        this.stringId = values.optString(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // type is dereferenced here, so it must be non-null when serialize runs; an unparsed
        // no-arg instance would throw a NullPointerException.
        writer.writeInt(1, this.type.getValue());
        writer.writeInt(2, this.id);
        writer.writeLong(3, this.accessHash);
        // A null stringId leaves field 4 out, matching the optional read in parse.
        if (this.stringId != null) {
            writer.writeString(4, this.stringId);
        }
    }

    @Override
    public String toString() {
        String res = "OutPeer{";
        res += "type=" + this.type;
        res += ", id=" + this.id;
        res += ", accessHash=" + this.accessHash;
        res += ", stringId=" + this.stringId;
        res += "}";
        return res;
    }
}
