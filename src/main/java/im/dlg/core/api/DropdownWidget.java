/*
 * Holds a dropdown label in field 1 and a list of nested Option entries in repeated field 2; each
 * Option keeps its own label and value in its fields 1 and 2. Parsing the widget builds one blank
 * Option for each entry and lets getRepeatedObj fill them. Serializing writes the label and then
 * the list, so the options travel nested inside the widget's field 2.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down of an interactive message: its label and the options to pick from.
 */
public class DropdownWidget extends BserObject {

    private String label;
    /**
     * Null until a constructor or parse sets it; serialize writes whatever list is held.
     */
    private List<Option> options;

    public DropdownWidget() {

    }

    public DropdownWidget(String label, List<Option> options) {
        this.label = label;
        this.options = options;
    }

    public String getLabel() {
        return this.label;
    }

    public List<Option> getOptions() {
        return this.options;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.label = values.getString(1);
        // Creates one blank Option for each entry of field 2 as the template getRepeatedObj parses
        // into; with zero entries the list is empty, not null.
        this.options = new ArrayList<Option>();
        for (int i = 0; i < values.getRepeatedCount(2); i++) {
            this.options.add(new Option());
        }
        this.options = values.getRepeatedObj(2, this.options);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, this.label);
        writer.writeRepeatedObj(2, this.options);
    }

    @Override
    public String toString() {
        // When options is an ArrayList holding one option S/s and the label is Size, this gives
        // DropdownWidget{label=Size, options=[Option{label=S, value=s}]}, because each option
        // prints through Option.toString.
        return "DropdownWidget{label=" + this.label + ", options=" + this.options + "}";
    }

    /**
     * One option: the label shown and the value sent when it is picked.
     */
    public static class Option extends BserObject {

        private String label;
        private String value;

        /**
         * This form is the template that DropdownWidget.parse creates; both strings stay null
         * until parse fills them.
         */
        public Option() {

        }

        public Option(String label, String value) {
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
            // Writes label and value to fields 1 and 2, the fields Option.parse reads, so options
            // written here can be read back by DropdownWidget.parse.
            writer.writeString(1, this.label);
            writer.writeString(2, this.value);
        }

        @Override
        public String toString() {
            return "Option{label=" + this.label + ", value=" + this.value + "}";
        }
    }
}
