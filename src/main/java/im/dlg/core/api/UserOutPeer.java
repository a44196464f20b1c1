package im.dlg.core.api;

/**
 * The same struct as ApiUserPeer, under the name some responses use.
 */
public class UserOutPeer extends ApiUserPeer {

    public UserOutPeer() {

    }

    public UserOutPeer(int uid) {
        super(uid);
    }
}
