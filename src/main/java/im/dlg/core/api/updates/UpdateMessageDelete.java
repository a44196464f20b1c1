package im.dlg.core.api.updates;

import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserValues;

import java.io.IOException;

/**
 * Update whose fields are kept as decoded, since nothing reads them by name.
 */
public class UpdateMessageDelete extends Update {

    private BserValues values;

    public UpdateMessageDelete() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.values = values;
    }
}
