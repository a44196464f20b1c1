/*
 * Identifies a server file by id and access hash and round-trips both through bser fields 1 and 2,
 * with CREATOR supplying the blank instance that parse fills.
 */
package im.dlg.core.entity;

import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Where a file lives on the server: its id in field 1 and access hash in field 2. Two locations
 * are equal when their file ids are.
 */
public class FileLocation extends BserObject {

    public static final BserCreator<FileLocation> CREATOR = FileLocation::new;

    private long fileId;
    private long accessHash;

    public FileLocation(long fileId, long accessHash) {
        this.fileId = fileId;
        this.accessHash = accessHash;
    }

    /**
     * Protected so that subclasses can start blank for parse, as FileReference's private
     * constructor does through this one.
     */
    protected FileLocation() {

    }

    public long getFileId() {
        return fileId;
    }

    public long getAccessHash() {
        return accessHash;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        fileId = values.getLong(1);
        accessHash = values.getLong(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeLong(1, fileId);
        writer.writeLong(2, accessHash);
    }

    @Override
    public boolean equals(Object o) {
        // The access hash is ignored, so ids of 7 with different hashes compare equal.
        return o instanceof FileLocation && ((FileLocation) o).fileId == fileId;
    }

    @Override
    public int hashCode() {
        // Hashes only the file id, consistent with equals.
        return Long.hashCode(fileId);
    }
}
