package im.dlg.core.entity;

import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A server file with its name and size: the location's fields 1 and 2, then the name in field 3
 * and the size in field 4. It is a location, so it can be handed wherever one is asked for.
 */
public class FileReference extends FileLocation {

    public static final BserCreator<FileReference> CREATOR = FileReference::new;

    private String fileName;
    private int fileSize;

    public FileReference(long fileId, long accessHash, String fileName, int fileSize) {
        super(fileId, accessHash);
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    private FileReference() {

    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getSize() {
        return fileSize;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        super.parse(values);
        fileName = values.getString(3);
        fileSize = values.getInt(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        super.serialize(writer);
        writer.writeString(3, fileName);
        writer.writeInt(4, fileSize);
    }
}
