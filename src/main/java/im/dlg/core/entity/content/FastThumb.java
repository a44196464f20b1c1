package im.dlg.core.entity.content;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A tiny preview shown before a photo or video is downloaded: width in field 1, height in field 2,
 * the encoded image in field 3.
 */
public class FastThumb extends BserObject {

    private int width;
    private int height;
    private byte[] bytes;

    public FastThumb(int width, int height, byte[] bytes) {
        this.width = width;
        this.height = height;
        this.bytes = bytes;
    }

    FastThumb() {

    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        width = values.getInt(1);
        height = values.getInt(2);
        bytes = values.getBytes(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, width);
        writer.writeInt(2, height);
        writer.writeBytes(3, bytes);
    }
}
