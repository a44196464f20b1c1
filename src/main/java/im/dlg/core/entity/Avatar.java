/*
 * Holds the two image locations of a picture and converts them to and from BSER. CREATOR builds
 * blank instances through the private constructor for parse to fill. Both fields are optional in
 * parse, and serialize writes only the non-null ones, so an avatar with no large image still has
 * none after a round trip.
 */
package im.dlg.core.entity;

import im.dlg.runtime.bser.BserCreator;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A user's or group's picture: the small image in field 1 and the large one in field 2, each
 * possibly absent.
 */
public class Avatar extends BserObject {

    public static final BserCreator<Avatar> CREATOR = Avatar::new;

    private ImageLocation image;
    private ImageLocation largeImage;

    public Avatar(ImageLocation image, ImageLocation largeImage) {
        this.image = image;
        this.largeImage = largeImage;
    }

    private Avatar() {

    }

    public ImageLocation getImage() {
        return image;
    }

    public ImageLocation getLargeImage() {
        return largeImage;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Each field gets its own fresh ImageLocation from ImageLocation.CREATOR as the object for
        // optObj to fill.
        image = values.optObj(1, ImageLocation.CREATOR.createInstance());
        largeImage = values.optObj(2, ImageLocation.CREATOR.createInstance());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        if (image != null) {
            writer.writeObject(1, image);
        }
        if (largeImage != null) {
            writer.writeObject(2, largeImage);
        }
    }
}
