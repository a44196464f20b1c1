package im.dlg.core.entity.content;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

/**
 * A message of a kind this client cannot show. It keeps no fields.
 */
public class UnsupportedContent extends AbsContent {

    public UnsupportedContent() {

    }

    @Override
    public void parse(BserValues values) {

    }

    @Override
    public void serialize(BserWriter writer) {

    }
}
