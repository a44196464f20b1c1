/*
 * A signal with no fields: parse and serialize read and write nothing, so only the code from
 * getSignalType tells it apart from other signals.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Binds the device to the call.
 */
public class BindSignal extends Signal {

    public BindSignal() {

    }

    @Override
    public int getSignalType() {
        // Fixed code 14; no other signal class in this package returns it.
        return 14;
    }

    @Override
    public void parse(BserValues values) throws IOException {
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
    }

    @Override
    public String toString() {
        String res = "BindSignal{";
        res += "}";
        return res;
    }
}
