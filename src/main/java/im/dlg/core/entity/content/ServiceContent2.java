package im.dlg.core.entity.content;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A service message shown as its own row kind: its plain-text description in field 1.
 */
public class ServiceContent2 extends AbsContent {

    private String text;

    public ServiceContent2(String text) {
        this.text = text;
    }

    ServiceContent2() {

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
