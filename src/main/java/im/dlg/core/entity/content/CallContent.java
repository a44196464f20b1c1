/*
 * Holds a raw JSON string in field 1. Parse and serialize touch only that field, and both getters
 * return the same string.
 */
package im.dlg.core.entity.content;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A custom message whose JSON payload (field 1) names its data type.
 */
public class CallContent extends AbsContent {

    private String rawJson;

    public CallContent(String rawJson) {
        this.rawJson = rawJson;
    }

    CallContent() {

    }

    public String getRawJson() {
        return rawJson;
    }

    public String getPayload() {
        return rawJson;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Field 1 is read as required, which matches serialize, since serialize always writes it.
        rawJson = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, rawJson);
    }
}
