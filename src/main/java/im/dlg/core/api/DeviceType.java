package im.dlg.core.api;

/**
 * Kind of device reported with the online state. Only the number travels; it is kept as read.
 */
public class DeviceType {

    private final int value;

    private DeviceType(int value) {
        this.value = value;
    }

    public static DeviceType fromValue(int value) {
        return new DeviceType(value);
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "DeviceType(" + this.value + ")";
    }
}
