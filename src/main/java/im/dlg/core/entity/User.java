package im.dlg.core.entity;

/**
 * A user known by id, as in the blocked users list.
 */
public class User {

    private final int id;

    public User(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public Peer getPeer() {
        return Peer.user(id);
    }
}
