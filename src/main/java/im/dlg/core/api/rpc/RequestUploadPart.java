package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * One part of a file being uploaded: the upload's id (field 1, chosen by the client), the part's
 * bytes (field 2, appended in order) and, on the last part, the file's name (field 3). The reply
 * to the last part names the stored file.
 */
public class RequestUploadPart extends RpcRequest<ResponseUploadPart> {

    private long uploadId;
    private byte[] data;
    private String fileName;

    public RequestUploadPart() {

    }

    public RequestUploadPart(long uploadId, byte[] data, String fileName) {
        this.uploadId = uploadId;
        this.data = data;
        this.fileName = fileName;
    }

    public long getUploadId() {
        return this.uploadId;
    }

    public byte[] getData() {
        return this.data;
    }

    /**
     * Null on every part but the last.
     */
    public String getFileName() {
        return this.fileName;
    }

    public static RequestUploadPart parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestUploadPart(), data);
    }

    @Override
    public int getTypeId() {
        return 4032;
    }

    @Override
    public String getTypeName() {
        return "UploadPart";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.uploadId = values.getLong(1);
        this.data = values.getBytes(2);
        this.fileName = values.optString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.uploadId);
        writer.writeBytes(2, this.data);
        if (this.fileName != null) {
            writer.writeString(3, this.fileName);
        }
    }
}
