/*
 * Adds pixel width and height to a document. Parse and serialize handle the document fields first
 * and then fields 10 and 11, so a withSource copy, which is built from the serialized bytes, keeps
 * the size.
 */
package im.dlg.core.entity.content;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A photo: the document fields, then width in field 10 and height in field 11.
 */
public class PhotoContent extends DocumentContent {

    private int width;
    private int height;

    public PhotoContent(String name, String ext, String mimeType, FileSource source, FastThumb fastThumb, int width, int height) {
        super(name, ext, mimeType, source, fastThumb);
        this.width = width;
        this.height = height;
    }

    PhotoContent() {

    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Asks the file source for the size: the local size while the file is being sent, and the file
     * reference's size once it is on the server. A source must be set.
     */
    public int getFileSize() {
        return getSource().getSize();
    }

    @Override
    public void parse(BserValues values) throws IOException {
        super.parse(values);
        width = values.getInt(10);
        height = values.getInt(11);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        super.serialize(writer);
        writer.writeInt(10, width);
        writer.writeInt(11, height);
    }
}
