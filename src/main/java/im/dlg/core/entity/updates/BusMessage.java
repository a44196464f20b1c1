/*
 * An immutable CbusUpdate that pairs a bus id and the sender's user and device with a raw payload.
 * Nothing is checked or parsed here.
 */
package im.dlg.core.entity.updates;

import im.dlg.core.network.parser.CbusUpdate;

/**
 * Data another device sent on an event bus: bus, sender user and device, payload.
 */
public class BusMessage implements CbusUpdate {

    private final String busId;
    /**
     * Boxed, so the constructor accepts null for either sender field, and unboxing one without a
     * check throws.
     */
    private final Integer senderId;
    private final Long senderDeviceId;
    /**
     * The array is stored and returned as passed, without a copy, so a change made through any
     * holder shows to all of them.
     */
    private final byte[] message;

    public BusMessage(String busId, Integer senderId, Long senderDeviceId, byte[] message) {
        this.busId = busId;
        this.senderId = senderId;
        this.senderDeviceId = senderDeviceId;
        this.message = message;
    }

    public String getBusId() {
        return busId;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public Long getSenderDeviceId() {
        return senderDeviceId;
    }

    public byte[] getMessage() {
        return message;
    }
}
