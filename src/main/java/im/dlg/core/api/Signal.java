package im.dlg.core.api;

/**
 * A call-control message from one device to another (as opposed to a device's own events).
 */
public abstract class Signal extends PeerState {
}
