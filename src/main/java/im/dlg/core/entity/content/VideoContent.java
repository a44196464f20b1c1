/*
 * Adds width, height and duration to a document. Parse and serialize handle the document fields 1
 * to 6 through the superclass before fields 10 to 12, so the two sets of numbers never collide.
 */
package im.dlg.core.entity.content;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A video: the document fields, then width in field 10, height in field 11 and duration in seconds in field 12.
 */
public class VideoContent extends DocumentContent {

    private int width;
    private int height;
    private int duration;

    public VideoContent(String name, String ext, String mimeType, FileSource source, FastThumb fastThumb, int width, int height, int duration) {
        super(name, ext, mimeType, source, fastThumb);
        this.width = width;
        this.height = height;
        this.duration = duration;
    }

    /**
     * Empty form built by AbsContent.load for kind 3, then filled by parse.
     */
    VideoContent() {

    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        super.parse(values);
        width = values.getInt(10);
        height = values.getInt(11);
        // All three fields are read as required ints, which matches serialize, since it always
        // writes them, even when they are zero.
        duration = values.getInt(12);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        super.serialize(writer);
        writer.writeInt(10, width);
        writer.writeInt(11, height);
        writer.writeInt(12, duration);
    }
}
