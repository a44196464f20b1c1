/*
 * Describes a document file still on this device by its file name, size and local path, in fields
 * 1 to 3 in that order. DocumentContent writes kind 2 in field 4 for it, and on reading builds
 * this class whenever that kind is not 1.
 */
package im.dlg.core.entity.content;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A document file still on this device: file name in field 1, size in field 2, local path in
 * field 3.
 */
public class FileLocalSource extends FileSource {

    private String fileName;
    private int size;
    private String path;

    public FileLocalSource(String fileName, int size, String path) {
        this.fileName = fileName;
        this.size = size;
        this.path = path;
    }

    /**
     * Empty form created by DocumentContent.parse, then filled from field 5 by parse.
     */
    FileLocalSource() {

    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public int getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        fileName = values.getString(1);
        size = values.getInt(2);
        path = values.getString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, fileName);
        writer.writeInt(2, size);
        writer.writeString(3, path);
    }
}
