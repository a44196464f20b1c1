package im.dlg.core.viewmodel;

/**
 * Whether a user is online now.
 */
public class Presence {

    public enum State {
        ONLINE,
        OFFLINE
    }

    private final State state;

    public Presence(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
