/*
 * Carries only the id of the closed event bus, delivered as a CbusUpdate; the id is stored as
 * given.
 */
package im.dlg.core.entity.updates;

import im.dlg.core.network.parser.CbusUpdate;

/**
 * An event bus was closed.
 */
public class BusDisposed implements CbusUpdate {

    private final String busId;

    public BusDisposed(String busId) {
        this.busId = busId;
    }

    public String getBusId() {
        return busId;
    }
}
