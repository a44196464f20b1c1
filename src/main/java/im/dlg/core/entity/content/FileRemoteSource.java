/*
 * Points a document at a file on the server through one FileReference in field 1. DocumentContent
 * writes kind 1 in field 4 for it and builds this class on reading.
 */
package im.dlg.core.entity.content;

import im.dlg.core.entity.FileReference;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A document file on the server, in field 1.
 */
public class FileRemoteSource extends FileSource {

    private FileReference fileReference;

    public FileRemoteSource(FileReference fileReference) {
        this.fileReference = fileReference;
    }

    FileRemoteSource() {

    }

    public FileReference getFileReference() {
        return fileReference;
    }

    public FileReference getLocation() {
        return fileReference;
    }

    /**
     * The size is taken from the reference, so the reference must already be set, either by the
     * constructor or by parse.
     */
    @Override
    public int getSize() {
        return fileReference.getFileSize();
    }

    @Override
    public void parse(BserValues values) throws IOException {
        fileReference = values.getObj(1, FileReference.CREATOR.createInstance());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, fileReference);
    }
}
