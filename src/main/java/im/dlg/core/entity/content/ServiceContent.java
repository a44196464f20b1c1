/*
 * Holds the plain text of a service message in field 1. The call ended, missed and rejected
 * contents reuse this storage, each under its own kind number.
 */
package im.dlg.core.entity.content;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A service message (member joined, title changed ...): its plain-text description in field 1.
 */
public class ServiceContent extends AbsContent {

    private String text;

    public ServiceContent(String text) {
        this.text = text;
    }

    /**
     * Empty form built by AbsContent.load; parse then sets the text.
     */
    ServiceContent() {

    }

    public String getText() {
        return text;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        text = values.getString(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, text);
    }
}
