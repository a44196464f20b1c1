package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;

import java.io.IOException;

/**
 * Struct read inside responses; its fields are kept as decoded, since nothing reads them by name.
 */
public class ApiSpace extends BserObject {

    private BserValues values;

    public ApiSpace() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.values = values;
    }
}
