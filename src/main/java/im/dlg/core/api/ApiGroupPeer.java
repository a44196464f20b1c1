package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;

import java.io.IOException;

/**
 * A group's id (1) as responses list it; the other fields are kept as decoded.
 */
public class ApiGroupPeer extends BserObject {

    private BserValues values;

    public ApiGroupPeer() {

    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.values = values;
    }

    public int getGroupId() throws IOException {
        return values.getInt(1);
    }
}
