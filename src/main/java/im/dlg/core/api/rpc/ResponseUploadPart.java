/*
 * Decodes the reply to RequestUploadPart: the stored file's id (1) and access hash (2), both
 * longs. Serialize writes both unconditionally, so every reply carries values for them, even one
 * sent before a file exists.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The stored file's id (field 1) and access hash (field 2); both 0 until the last part.
 */
public class ResponseUploadPart extends Response {

    private long fileId;
    private long accessHash;

    public ResponseUploadPart() {

    }

    public ResponseUploadPart(long fileId, long accessHash) {
        this.fileId = fileId;
        this.accessHash = accessHash;
    }

    public long getFileId() {
        return this.fileId;
    }

    public long getAccessHash() {
        return this.accessHash;
    }

    public static ResponseUploadPart parse(byte[] data) throws IOException {
        return BserParser.parse(new ResponseUploadPart(), data);
    }

    @Override
    public int getTypeId() {
        return 4033;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Both fields are read with getLong, not an optional getter.
        this.fileId = values.getLong(1);
        this.accessHash = values.getLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.fileId);
        writer.writeLong(2, this.accessHash);
    }
}
