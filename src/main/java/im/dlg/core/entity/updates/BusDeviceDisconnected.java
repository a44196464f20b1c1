package im.dlg.core.entity.updates;

import im.dlg.core.entity.Peer;
import im.dlg.core.network.parser.CbusUpdate;

/**
 * A device left an event bus: bus, user, device and the device's peer (may be null).
 */
public class BusDeviceDisconnected implements CbusUpdate {

    private final String busId;
    private final Integer userId;
    private final long deviceId;
    private final Peer peer;

    public BusDeviceDisconnected(String busId, Integer userId, long deviceId, Peer peer) {
        this.busId = busId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.peer = peer;
    }

    public String getBusId() {
        return busId;
    }

    public Integer getUserId() {
        return userId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public Peer getPeer() {
        return peer;
    }
}
