/*
 * Reads and writes one interactive message action in the Bser field format. Field 1 is the id, 2
 * the optional style as an int, 3 or 4 the widget and 5 the optional confirmation. Which widget
 * field is used decides the widget's type on both sides: parse tries a button in 3 and falls back
 * to a dropdown in 4, and serialize picks the field from the widget's runtime class. The nested
 * Confirm follows the same required-then-optional field pattern.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * An interactive action of a message: its id, style, widget (a ButtonWidget in field 3 or a
 * DropdownWidget in field 4) and the confirmation asked before it is sent.
 */
public class Action extends BserObject {

    private String id;
    private ActionStyle style;
    private BserObject widget;
    private Confirm confirm;

    public Action() {

    }

    public Action(String id, ActionStyle style, BserObject widget, Confirm confirm) {
        this.id = id;
        this.style = style;
        this.widget = widget;
        this.confirm = confirm;
    }

    public String getId() {
        return this.id;
    }

    public ActionStyle getStyle() {
        return this.style;
    }

    public BserObject getWidget() {
        return this.widget;
    }

    public Confirm getConfirm() {
        return this.confirm;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.id = values.getString(1);
        // The style is optional: when field 2 is absent it stays null, and serialize then leaves
        // field 2 out as well.
        Integer style = values.optInt(2);
        this.style = style != null ? ActionStyle.fromValue(style) : null;
        // A button in field 3 wins. Only when field 3 is absent is field 4 read, and as a required
        // dropdown, so an action with neither widget field does not parse as one.
        this.widget = values.optObj(3, new ButtonWidget());
        if (this.widget == null) {
            this.widget = values.getObj(4, new DropdownWidget());
        }
        this.confirm = values.optObj(5, new Confirm());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, this.id);
        if (this.style != null) {
            writer.writeInt(2, this.style.getValue());
        }
        // Any widget that is not a ButtonWidget goes to field 4, which is where parse looks for a
        // DropdownWidget.
        writer.writeObject(this.widget instanceof ButtonWidget ? 3 : 4, this.widget);
        if (this.confirm != null) {
            writer.writeObject(5, this.confirm);
        }
    }

    @Override
    public String toString() {
        // The confirmation is not part of this text.
        return "Action{id=" + this.id + ", style=" + this.style + ", widget=" + this.widget + "}";
    }

    /**
     * The question shown before the action is sent, with optional texts for its two buttons.
     */
    public static class Confirm extends BserObject {

        private String text;
        private String confirmText;
        private String cancelText;

        public Confirm() {

        }

        public String getText() {
            return this.text;
        }

        public String getConfirmText() {
            return this.confirmText;
        }

        public String getCancelText() {
            return this.cancelText;
        }

        @Override
        public void parse(BserValues values) throws IOException {
            // The question text in field 1 is required, while the two button labels in fields 2
            // and 3 may be absent and are then left null.
            this.text = values.getString(1);
            this.confirmText = values.optString(2);
            this.cancelText = values.optString(3);
        }

        @Override
        public void serialize(BserWriter writer) throws IOException {
            writer.writeString(1, this.text);
            // Only non-null labels are written, so a parsed Confirm serializes back with the same
            // fields present.
            if (this.confirmText != null) {
                writer.writeString(2, this.confirmText);
            }
            if (this.cancelText != null) {
                writer.writeString(3, this.cancelText);
            }
        }
    }
}
