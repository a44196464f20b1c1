package im.dlg.runtime.actors.messages;

/**
 * The value of a result that carries nothing.
 */
public final class VoidResult {

    public static final VoidResult INSTANCE = new VoidResult();

    private VoidResult() {
    }
}
