/*
 * A response with no fields: read and write do nothing, so parse yields an object that carries
 * only its header, 50, from getTypeId, which Response's getHeaderKey forwards to. LeaveBusRequest
 * and RegisterPushRequest are answered with it.
 */
package im.dlg.core.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The empty acknowledgement: the request was done, nothing comes back.
 */
public class BusAckResponse extends Response {

    public BusAckResponse() {

    }

    public static BusAckResponse parse(byte[] data) throws IOException {
        return BserParser.parse(new BusAckResponse(), data);
    }

    @Override
    public void read(BserValues values) throws IOException {
    }

    @Override
    public void write(BserWriter writer) throws IOException {
    }

    @Override
    public String toString() {
        return "response Void{}";
    }

    @Override
    public int getTypeId() {
        return 50;
    }
}
