package im.dlg.runtime.mvvm;

/**
 * A ValueModel of a text, such as a user's or a group's name.
 */
public class TextValue extends ValueModel<String> {

    public TextValue(String name, String value) {
        super(name, value);
    }
}
