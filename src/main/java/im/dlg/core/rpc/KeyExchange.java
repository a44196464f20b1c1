/*
 * Carries an optional server key as Bser bytes field 1. parse reads it with optBytes, serialize
 * writes it only when it is non-null, and toString shows only whether it is present.
 */
package im.dlg.core.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

public class KeyExchange extends Response {

    private byte[] serverKey;

    public KeyExchange() {

    }

    public static KeyExchange parse(byte[] data) throws IOException {
        return BserParser.parse(new KeyExchange(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.serverKey = values.optBytes(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // With no key, nothing is written at all: the result is an empty message rather than an
        // IOException.
        if (this.serverKey != null) {
            writer.writeBytes(1, this.serverKey);
        }
    }

    @Override
    public String toString() {
        String res = "tuple KeyExchange{";
        res += "serverKey=" + (this.serverKey != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return 2897;
    }
}
