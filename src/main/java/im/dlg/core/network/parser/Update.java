package im.dlg.core.network.parser;

import im.dlg.runtime.bser.BserObject;

/**
 * Base of the sequence updates (im.dlg.core.api.updates); each reads and writes its fields
 * through bser.
 */
public abstract class Update extends BserObject {

    public Update() {
    }
}
