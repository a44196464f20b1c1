package im.dlg.core.api;

/**
 * The call got a new name.
 */
public class NameSignal extends StringSignal {

    public NameSignal() {

    }

    public NameSignal(String value) {
        super(value);
    }

    @Override
    public int getSignalType() {
        return 12;
    }
}
