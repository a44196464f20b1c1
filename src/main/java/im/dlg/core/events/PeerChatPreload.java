package im.dlg.core.events;

import im.dlg.core.entity.Peer;
import im.dlg.runtime.eventbus.Event;

/**
 * A chat with the peer is about to be opened, so its history may be made ready.
 */
public class PeerChatPreload extends Event {

    public static final String EVENT = "peer_chat_preload";

    private final Peer peer;

    public PeerChatPreload(Peer peer) {
        this.peer = peer;
    }

    public Peer getPeer() {
        return peer;
    }

    @Override
    public String getType() {
        return EVENT;
    }
}
