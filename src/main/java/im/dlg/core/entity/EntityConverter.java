package im.dlg.core.entity;

import im.dlg.core.api.ApiPeer;

/**
 * Wire-to-entity conversion as the call code names it; the same as Peers.fromApi.
 */
public class EntityConverter {

    public static Peer convert(ApiPeer peer) {
        return Peers.fromApi(peer);
    }
}
