/*
 * Immutable holder of a peer with its title and avatar, all set once in the constructor.
 */
package im.dlg.core.viewmodel;

import im.dlg.core.entity.Avatar;
import im.dlg.core.entity.Peer;

/**
 * A peer offered for sharing: the peer, its title and its avatar.
 */
public class PeerItem {

    private final Peer peer;
    private final String title;
    private final Avatar avatar;

    public PeerItem(Peer peer, String title, Avatar avatar) {
        this.peer = peer;
        this.title = title;
        this.avatar = avatar;
    }

    public Peer getPeer() {
        return peer;
    }

    public String getTitle() {
        return title;
    }

    /**
     * getTitle, getDialogTitle and getName all return the same title field.
     */
    public String getDialogTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public Avatar getAvatar() {
        return avatar;
    }
}
