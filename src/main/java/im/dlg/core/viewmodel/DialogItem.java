package im.dlg.core.viewmodel;

import im.dlg.core.entity.Peer;

/**
 * An entry of a chat list section: the chat's peer.
 */
public class DialogItem {

    private final Peer peer;

    public DialogItem(Peer peer) {
        this.peer = peer;
    }

    public Peer getPeer() {
        return peer;
    }
}
