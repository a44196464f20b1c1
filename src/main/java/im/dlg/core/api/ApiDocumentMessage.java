/*
 * Converts a file message to and from BSER: the id, access hash, size, name and MIME type are
 * required, while the thumbnail bytes and the voice part are optional. parse and serialize walk
 * fields 1 to 7 in the same order and numbering, and serialize skips the two optional fields when
 * they are null.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A file sent as a message; ext carries the voice-note part of a voice message.
 */
public class ApiDocumentMessage extends BserObject {

    private long fileId;
    private long accessHash;
    private int fileSize;
    private String name;
    private String mimeType;
    private byte[] thumb;
    private ApiDocumentExVoice ext;

    public ApiDocumentMessage() {

    }

    public ApiDocumentMessage(long fileId, long accessHash, int fileSize, String name, String mimeType, byte[] thumb, ApiDocumentExVoice ext) {
        this.fileId = fileId;
        this.accessHash = accessHash;
        this.fileSize = fileSize;
        this.name = name;
        this.mimeType = mimeType;
        this.thumb = thumb;
        this.ext = ext;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.fileId = values.getLong(1);
        this.accessHash = values.getLong(2);
        this.fileSize = values.getInt(3);
        // The name and MIME type are read as required strings and written without a null check,
        // unlike the thumbnail and ext.
        this.name = values.getString(4);
        this.mimeType = values.getString(5);
        // Thumbnail bytes may be null, and serialize then omits field 6.
        this.thumb = values.optBytes(6);
        // A fresh ApiDocumentExVoice is offered for field 7; documents without that field keep
        // null here.
        this.ext = values.optObj(7, new ApiDocumentExVoice());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, this.fileId);
        writer.writeLong(2, this.accessHash);
        writer.writeInt(3, this.fileSize);
        writer.writeString(4, this.name);
        writer.writeString(5, this.mimeType);
        if (this.thumb != null) {
            writer.writeBytes(6, this.thumb);
        }
        if (this.ext != null) {
            writer.writeObject(7, this.ext);
        }
    }

    @Override
    public String toString() {
        String res = "ApiDocumentMessage{";
        res += "fileId=" + this.fileId;
        res += ", accessHash=" + this.accessHash;
        res += ", fileSize=" + this.fileSize;
        res += ", name=" + this.name;
        res += ", mimeType=" + this.mimeType;
        res += ", thumb=" + this.thumb;
        res += ", ext=" + this.ext;
        res += "}";
        return res;
    }
}
