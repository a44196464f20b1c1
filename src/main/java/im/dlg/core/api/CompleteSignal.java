/*
 * A signal with type code 15 and no fields: parse and serialize do nothing, so an instance carries
 * no data beyond its type.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The call is complete.
 */
public class CompleteSignal extends Signal {

    public CompleteSignal() {

    }

    @Override
    public int getSignalType() {
        return 15;
    }

    @Override
    public void parse(BserValues values) throws IOException {
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
    }

    @Override
    public String toString() {
        // Always prints as CompleteSignal{}, since the class has no fields.
        String res = "CompleteSignal{";
        res += "}";
        return res;
    }
}
