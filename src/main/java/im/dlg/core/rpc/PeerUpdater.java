package im.dlg.core.rpc;

import im.dlg.core.entity.Peer;

import java.util.Collection;

/**
 * Tells the server which peers the client watches on the weak update stream, and sends typing and
 * pings on it.
 */
public interface PeerUpdater {

    void addPeers(Collection<Peer> peers);

    void removePeers(Collection<Peer> peers);

    void updatePeers(Collection<Peer> peers);

    void deletePeers(Collection<Peer> peers);

    void setFlag(boolean enabled);

    void sendTyping(Peer peer, boolean quick);

    void ping();
}
