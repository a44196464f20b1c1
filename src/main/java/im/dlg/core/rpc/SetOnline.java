/*
 * Defines a presence request holding an online flag and a long timeout, plus an optional
 * DeviceType enum and an optional device category string, under tags 1 to 4. The reply type is
 * BusAckResponse. read and write agree that a device type of 0, or a missing one, is kept as null.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class SetOnline extends im.dlg.core.network.parser.RpcRequest<BusAckResponse> {
    public static SetOnline parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SetOnline(), src);
    }

    private boolean isOnline;
    private long timeout;
    private im.dlg.core.api.DeviceType deviceType;
    private String deviceCategory;

    public SetOnline() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        // isOnline and timeout are primitives, so they always get a value.
        this.isOnline = values.getBool(1);
        this.timeout = values.getLong(2);
        // The raw value 0 stands for no device type. When tag 3 is absent, getIntOrDefault returns
        // 0, fromValue is skipped and deviceType stays null, while a non-zero int is converted.
        int raw_deviceType = values.getIntOrDefault(3, 0);
        if (raw_deviceType != 0) {
            this.deviceType = im.dlg.core.api.DeviceType.fromValue(raw_deviceType);
        }
        // optString leaves deviceCategory null when tag 4 is not read.
        this.deviceCategory = values.optString(4);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // Tags 1 and 2 are always written. Tags 3 and 4 are written only when set, so a null
        // deviceType reads back as null through the 0 check in read.
        writer.writeBool(1, this.isOnline);
        writer.writeLong(2, this.timeout);
        if (this.deviceType != null) {
            writer.writeInt(3, this.deviceType.getValue());
        }
        if (this.deviceCategory != null) {
            writer.writeString(4, this.deviceCategory);
        }
    }


    @Override
    public String toString() {
        String res = "rpc SetOnline{";
        res += "isOnline=" + this.isOnline;
        res += ", timeout=" + this.timeout;
        res += ", deviceType=" + this.deviceType;
        res += ", deviceCategory=" + this.deviceCategory;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 29;
    }

    @Override
    public String getTypeName() {
        return "SetOnline";
    }
}
