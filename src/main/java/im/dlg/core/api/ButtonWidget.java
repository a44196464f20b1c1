/*
 * Pairs a label string with a value string and carries them in fields 1 and 2; parse reads both
 * with getString, and serialize writes them back under the same numbers.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A button of an interactive message: its label and the value sent when pressed.
 */
public class ButtonWidget extends BserObject {

    private String label;
    private String value;

    /**
     * Leaves both strings null, so parse must run before the getters return data.
     */
    public ButtonWidget() {

    }

    public ButtonWidget(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return this.label;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.label = values.getString(1);
        this.value = values.getString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Writes label to field 1 and value to field 2, the fields parse reads them from.
        writer.writeString(1, this.label);
        writer.writeString(2, this.value);
    }

    @Override
    public String toString() {
        // For example, label Yes and value y give ButtonWidget{label=Yes, value=y}.
        String res = "ButtonWidget{";
        res += "label=" + this.label;
        res += ", value=" + this.value;
        res += "}";
        return res;
    }
}
