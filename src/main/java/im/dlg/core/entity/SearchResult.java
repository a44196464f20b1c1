package im.dlg.core.entity;

/**
 * A message found by a server search: the chat's peer and its avatar.
 */
public class SearchResult {

    private final Peer peer;
    private final Avatar avatar;

    public SearchResult(Peer peer, Avatar avatar) {
        this.peer = peer;
        this.avatar = avatar;
    }

    public Peer getPeer() {
        return peer;
    }

    public Avatar getAvatar() {
        return avatar;
    }
}
