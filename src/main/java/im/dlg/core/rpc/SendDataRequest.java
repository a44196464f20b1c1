/*
 * Request that sends a byte payload over a bus to a list of devices and expects a BusAckResponse.
 * On the wire it carries the bus id in field 1, the devices as repeated DeviceId objects in field
 * 2, and the payload in field 3. read and write convert between the plain Long list kept here and
 * the DeviceId wrappers, which are used only for encoding.
 */
package im.dlg.core.rpc;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SendDataRequest extends im.dlg.core.network.parser.RpcRequest<BusAckResponse> {
    public static SendDataRequest parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SendDataRequest(), src);
    }

    private String busId;
    private List<Long> deviceIds;
    private byte[] data;

    public SendDataRequest(String busId, List<Long> deviceIds, byte[] data) {
        this.busId = busId;
        this.deviceIds = deviceIds;
        this.data = data;
    }

    public SendDataRequest() {

    }

    public String getBusId() {
        return this.busId;
    }

    public List<Long> getDeviceIds() {
        return this.deviceIds;
    }

    public byte[] getData() {
        return this.data;
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.busId = values.getString(1);
        // One blank DeviceId per counted entry gives getRepeatedObj an object to decode each
        // element into. The decoded wrappers are then unwrapped into a fresh Long list.
        List<DeviceId> ids = new ArrayList<DeviceId>();
        for (int i = 0; i < values.getRepeatedCount(2); i++) {
            ids.add(new DeviceId());
        }
        this.deviceIds = new ArrayList<Long>();
        for (DeviceId id : values.getRepeatedObj(2, ids)) {
            this.deviceIds.add(id.value);
        }
        this.data = values.getBytes(3);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        writer.writeString(1, this.busId);
        List<DeviceId> ids = new ArrayList<DeviceId>();
        // deviceIds must be non-null, and each element is unboxed into its own wrapper: [5, 9]
        // becomes two DeviceId objects with value 5 and 9.
        for (Long value : this.deviceIds) {
            DeviceId id = new DeviceId();
            id.value = value;
            ids.add(id);
        }
        writer.writeRepeatedObj(2, ids);
        // The payload check runs after fields 1 and 2 have already been handed to the writer.
        if (this.data == null) {
            throw new IOException();
        }
        writer.writeBytes(3, this.data);
    }

    @Override
    public String toString() {
        String res = "rpc SendData{";
        res += "busId=" + this.busId;
        // The bus id and device ids print as they are. Only the payload is masked.
        res += ", deviceIds=" + this.deviceIds;
        res += ", data=" + (this.data != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 2671;
    }

    @Override
    public String getTypeName() {
        return "SendData";
    }

    /**
     * One receiving device, its id in field 1.
     */
    private static class DeviceId extends im.dlg.runtime.bser.BserObject {

        /**
         * The device id, written as a long in field 1.
         */
        private long value;

        @Override
        public void parse(im.dlg.runtime.bser.BserValues values) throws IOException {
            this.value = values.getLong(1);
        }

        @Override
        public void serialize(im.dlg.runtime.bser.BserWriter writer) throws IOException {
            writer.writeLong(1, this.value);
        }
    }
}
