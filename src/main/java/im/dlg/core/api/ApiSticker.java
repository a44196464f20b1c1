/*
 * Reads and writes a sticker's id and image, both required; the image is a nested ImageLocation
 * parsed into a blank instance from its creator.
 */
package im.dlg.core.api;

import im.dlg.core.entity.ImageLocation;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A sticker: its id in field 1, its image in field 2.
 */
public class ApiSticker extends BserObject {

    private int id;
    private ImageLocation image;

    public ApiSticker() {

    }

    public ApiSticker(int id, ImageLocation image) {
        this.id = id;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public ImageLocation getImage() {
        return image;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        id = values.getInt(1);
        // The blank ImageLocation from CREATOR is what getObj fills from field 2; serialize writes
        // the same object back unconditionally.
        image = values.getObj(2, ImageLocation.CREATOR.createInstance());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, id);
        writer.writeObject(2, image);
    }
}
