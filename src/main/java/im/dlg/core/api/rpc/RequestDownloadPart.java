/*
 * RPC request 4034 that fetches one part of a stored file, answered with ResponseDownloadPart.
 * Four required numbers go in fields 1 to 4, in the order fileId, accessHash, offset, limit. The
 * id and hash name the file, and offset and limit pick the range. Reading part after part means
 * moving offset on by limit each time, for example offsets 0, 64, 128 with limit 64.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Up to limit bytes (field 4) from offset (field 3) of the stored file fileId (field 1) with its
 * access hash (field 2).
 */
public class RequestDownloadPart extends RpcRequest<ResponseDownloadPart> {

    private long fileId;
    private long accessHash;
    /**
     * An int, so an offset can reach at most Integer.MAX_VALUE bytes into a file.
     */
    private int offset;
    private int limit;

    public RequestDownloadPart() {

    }

    public RequestDownloadPart(long fileId, long accessHash, int offset, int limit) {
        this.fileId = fileId;
        this.accessHash = accessHash;
        this.offset = offset;
        this.limit = limit;
    }

    public long getFileId() {
        return this.fileId;
    }

    public long getAccessHash() {
        return this.accessHash;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getLimit() {
        return this.limit;
    }

    public static RequestDownloadPart parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestDownloadPart(), data);
    }

    @Override
    public int getTypeId() {
        return 4034;
    }

    @Override
    public String getTypeName() {
        return "DownloadPart";
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.fileId = values.getLong(1);
        this.accessHash = values.getLong(2);
        this.offset = values.getInt(3);
        // Nothing here bounds offset or limit, so a zero or negative value is encoded as given.
        this.limit = values.getInt(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.fileId);
        writer.writeLong(2, this.accessHash);
        writer.writeInt(3, this.offset);
        writer.writeInt(4, this.limit);
    }
}
