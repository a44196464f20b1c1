/*
 * Holds one int user id and carries it in field 1 when parsed or serialized.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A user's id (1) as responses list it.
 */
public class ApiUserPeer extends BserObject {

    private int uid;

    /**
     * Leaves uid at 0 until parse or the int constructor sets it.
     */
    public ApiUserPeer() {

    }

    public ApiUserPeer(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Reads field 1 as an int, the same type serialize writes.
        uid = values.getInt(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, uid);
    }
}
