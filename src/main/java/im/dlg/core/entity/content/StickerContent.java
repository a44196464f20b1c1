/*
 * Holds a sticker's 512 px image location in field 1, which may be absent. Serialize writes it
 * only when it is set, and parse reads it as optional.
 */
package im.dlg.core.entity.content;

import im.dlg.core.entity.ImageLocation;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A sticker message: the 512 px image in field 1, absent when the sticker has none.
 */
public class StickerContent extends AbsContent {

    private ImageLocation image512;

    public StickerContent(ImageLocation image512) {
        this.image512 = image512;
    }

    StickerContent() {

    }

    public ImageLocation getImage512() {
        return image512;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // optObj gives null when field 1 is missing, so a sticker stored without an image loads
        // with getImage512 returning null.
        image512 = values.optObj(1, ImageLocation.CREATOR.createInstance());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (image512 != null) {
            writer.writeObject(1, image512);
        }
    }
}
