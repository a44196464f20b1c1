package im.dlg.core.viewmodel;

import im.dlg.core.entity.Avatar;
import im.dlg.core.entity.Peer;

/**
 * An entry of a chat list section: the chat's peer, title and avatar.
 */
public class DialogItem extends PeerItem {

    public DialogItem(Peer peer, String title, Avatar avatar) {
        super(peer, title, avatar);
    }

    public int getPeerId() {
        return getPeer().getPeerId();
    }
}
