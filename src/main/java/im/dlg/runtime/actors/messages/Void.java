package im.dlg.runtime.actors.messages;

/**
 * The value of a result that carries nothing.
 */
public final class Void {

    public static final Void INSTANCE = new Void();

    private Void() {
    }
}
