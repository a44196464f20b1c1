package im.dlg.core.entity;

/**
 * A peer found by a server search, with the title and subtitle to show.
 */
public class PeerSearch {

    private final Peer peer;
    private final String title;
    private final String subtitle;

    public PeerSearch(Peer peer, String title, String subtitle) {
        this.peer = peer;
        this.title = title;
        this.subtitle = subtitle;
    }

    public Peer getPeer() {
        return peer;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
