package im.dlg.core.entity;

/**
 * A peer with the access hash needed to reach it: type, id, access hash and optional string id.
 */
public class OutPeer {

    private final PeerType peerType;
    private final int peerId;
    private final long accessHash;
    private final String strId;

    public OutPeer(PeerType peerType, int peerId, long accessHash, String strId) {
        this.peerType = peerType;
        this.peerId = peerId;
        this.accessHash = accessHash;
        this.strId = strId;
    }

    public PeerType getPeerType() {
        return peerType;
    }

    public int getPeerId() {
        return peerId;
    }

    public long getAccessHash() {
        return accessHash;
    }

    public String getStrId() {
        return strId;
    }
}
