package im.dlg.core.entity;

import im.dlg.core.api.ApiPeer;
import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A conversation partner: type, id and an optional string id (the access hash of the wire peer,
 * the address of a SIP peer). Type in field 1, id in field 2, string id in field 3. Peers are map
 * keys; equality is that of the unique id, so a peer rebuilt by fromUniqueId finds the same entry.
 */
public class Peer extends BserObject {

    public static final BserCreator<Peer> CREATOR = Peer::new;

    public static Peer user(int uid) {
        return new Peer(PeerType.PRIVATE, uid, null);
    }

    public static Peer group(int gid) {
        return new Peer(PeerType.GROUP, gid, null);
    }

    /**
     * A bare id is a user id.
     */
    public static Peer fromId(int uid) {
        return user(uid);
    }

    /**
     * Reverses getUniqueId: the type value in the high 32 bits, the id in the low 32 bits. The
     * string id is not part of the unique id and comes back null.
     */
    public static Peer fromUniqueId(long uniqueId) {
        return new Peer(PeerType.fromValue((int) (uniqueId >> 32)), (int) uniqueId, null);
    }

    private PeerType peerType;
    private int peerId;
    private String strId;

    public Peer(PeerType peerType, int peerId, String strId) {
        this.peerType = peerType;
        this.peerId = peerId;
        this.strId = strId;
    }

    private Peer() {

    }

    public PeerType getPeerType() {
        return peerType;
    }

    public PeerType getType() {
        return peerType;
    }

    public int getPeerId() {
        return peerId;
    }

    public int getId() {
        return peerId;
    }

    public String getAccessHash() {
        return strId;
    }

    public String getSipName() {
        return strId;
    }

    public long getUniqueId() {
        return ((long) peerType.getValue() << 32) | (peerId & 0xFFFFFFFFL);
    }

    public ApiPeer toApi() {
        return new ApiPeer(peerType.toApi(), peerId, strId);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        peerType = PeerType.fromValue(values.getInt(1));
        peerId = values.getInt(2);
        strId = values.optString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, peerType.getValue());
        writer.writeInt(2, peerId);
        if (strId != null) {
            writer.writeString(3, strId);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Peer)) {
            return false;
        }
        return getUniqueId() == ((Peer) o).getUniqueId();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(getUniqueId());
    }

    @Override
    public String toString() {
        return peerType + "_" + peerId;
    }
}
