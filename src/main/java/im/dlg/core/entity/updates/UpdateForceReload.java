package im.dlg.core.entity.updates;

import im.dlg.core.network.parser.CbusUpdate;

import java.util.List;

/**
 * The server asks to reload the listed parts (ReloadContacts, ReloadUpdate, ReloadHistory); the
 * list may be added to.
 */
public class UpdateForceReload implements CbusUpdate {

    private final List<Object> reloads;

    public UpdateForceReload(List<Object> reloads) {
        this.reloads = reloads;
    }

    public List<Object> getReloads() {
        return reloads;
    }
}
