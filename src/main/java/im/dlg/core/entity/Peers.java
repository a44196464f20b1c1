package im.dlg.core.entity;

import im.dlg.core.api.ApiPeer;

/**
 * Turns wire peers into entity peers.
 */
public class Peers {

    public static Peer fromApi(ApiPeer peer) {
        return new Peer(PeerType.fromValue(peer.getType().getValue()), peer.getId(), peer.getStrId());
    }
}
