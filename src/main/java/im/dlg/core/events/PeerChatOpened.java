package im.dlg.core.events;

import im.dlg.core.entity.Peer;
import im.dlg.runtime.eventbus.Event;

/**
 * A chat with the peer was opened on screen.
 */
public class PeerChatOpened extends Event {

    public static final String EVENT = "peer_chat_opened";

    private final Peer peer;

    public PeerChatOpened(Peer peer) {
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
