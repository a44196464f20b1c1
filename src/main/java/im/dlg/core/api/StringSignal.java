/*
 * Base for signals whose only content is one required text in field 1. Subclasses add just the
 * type number. toString prints the concrete subclass name, so a subclass named X prints as
 * X{value=...}.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A signal that carries one text, in field 1.
 */
public abstract class StringSignal extends Signal {

    private String value;

    public StringSignal() {

    }

    public StringSignal(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // getString reads field 1 as required, unlike the opt readers used by SetupSignal.
        this.value = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, this.value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{value=" + this.value + "}";
    }
}
