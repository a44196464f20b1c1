/*
 * Wraps a message's text as BSER field 1, read as a required string and written without a null
 * check.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The text of a text message.
 */
public class ApiTextMessage extends BserObject {

    private String text;

    public ApiTextMessage() {

    }

    public ApiTextMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // parse and serialize both use field 1, so a serialized message parses back to the same
        // text.
        this.text = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, this.text);
    }

    @Override
    public String toString() {
        String res = "ApiTextMessage{";
        res += "text=" + this.text;
        res += "}";
        return res;
    }
}
