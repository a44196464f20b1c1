/*
 * Decodes one piece of a download: field 1 holds the bytes and field 2 the whole file's size as an
 * int. Comparing the summed lengths of the data arrays received so far against totalSize tells a
 * reader when the file is covered.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The part's bytes (field 1) and the whole file's size (field 2).
 */
public class ResponseDownloadPart extends Response {

    private byte[] data;
    /**
     * An int, so a size above 2147483647 bytes cannot be expressed.
     */
    private int totalSize;

    public ResponseDownloadPart() {

    }

    public ResponseDownloadPart(byte[] data, int totalSize) {
        this.data = data;
        this.totalSize = totalSize;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getTotalSize() {
        return this.totalSize;
    }

    public static ResponseDownloadPart parse(byte[] data) throws IOException {
        return BserParser.parse(new ResponseDownloadPart(), data);
    }

    @Override
    public int getTypeId() {
        return 4035;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.data = values.getBytes(1);
        this.totalSize = values.getInt(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeBytes(1, this.data);
        writer.writeInt(2, this.totalSize);
    }
}
