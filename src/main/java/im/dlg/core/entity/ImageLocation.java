package im.dlg.core.entity;

import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * An image file with its size in pixels: the file in field 1, width in field 2, height in field 3.
 */
public class ImageLocation extends BserObject {

    public static final BserCreator<ImageLocation> CREATOR = ImageLocation::new;

    private FileReference reference;
    private int width;
    private int height;

    public ImageLocation(FileReference reference, int width, int height) {
        this.reference = reference;
        this.width = width;
        this.height = height;
    }

    /**
     * An image known only by its location (a link preview's picture): no size in pixels, and
     * the given name with size 0 for the file.
     */
    public ImageLocation(FileLocation location, String fileName) {
        this(new FileReference(location.getFileId(), location.getAccessHash(), fileName, 0), 0, 0);
    }

    private ImageLocation() {

    }

    public FileReference getReference() {
        return reference;
    }

    public FileReference getFileReference() {
        return reference;
    }

    public FileReference getFileLocation() {
        return reference;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        reference = values.getObj(1, FileReference.CREATOR.createInstance());
        width = values.getInt(2);
        height = values.getInt(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, reference);
        writer.writeInt(2, width);
        writer.writeInt(3, height);
    }
}
