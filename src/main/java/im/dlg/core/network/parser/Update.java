package im.dlg.core.network.parser;

import im.dlg.runtime.bser.BserObject;

/**
 * Base of the sequence updates (im.dlg.core.api.updates); each reads and writes its fields
 * through bser. MessageParser reads them by their header, as the sequence stream names it.
 */
public abstract class Update extends BserObject implements ParsedMessage {

    public Update() {
    }
}
