package im.dlg.core.entity.content;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A file message: file name in field 1, extension in field 2, mime type in field 3, the source
 * (kind in field 4, bytes in field 5) and an optional fast thumb in field 6. Photos, videos and
 * voice messages are documents with more fields from 10 on.
 */
public class DocumentContent extends AbsContent {

    private String name;
    private String ext;
    private String mimeType;
    private FileSource source;
    private FastThumb fastThumb;

    public DocumentContent(String name, String ext, String mimeType, FileSource source, FastThumb fastThumb) {
        this.name = name;
        this.ext = ext;
        this.mimeType = mimeType;
        this.source = source;
        this.fastThumb = fastThumb;
    }

    DocumentContent() {

    }

    public String getName() {
        return name;
    }

    public String getExt() {
        return ext;
    }

    public String getMimeType() {
        return mimeType;
    }

    public FileSource getSource() {
        return source;
    }

    public FastThumb getFastThumb() {
        return fastThumb;
    }

    /**
     * A copy of this content (of the same class) whose file is at source.
     */
    public DocumentContent withSource(FileSource source) {
        try {
            DocumentContent copy = (DocumentContent) AbsContent.load(AbsContent.kindOf(this), toByteArray());
            copy.source = source;
            return copy;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void parse(BserValues values) throws IOException {
        name = values.getString(1);
        ext = values.getString(2);
        mimeType = values.getString(3);
        source = values.getInt(4) == 1 ? new FileRemoteSource() : new FileLocalSource();
        source = values.getObj(5, source);
        fastThumb = values.optObj(6, new FastThumb());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, name);
        writer.writeString(2, ext);
        writer.writeString(3, mimeType);
        writer.writeInt(4, source instanceof FileRemoteSource ? 1 : 2);
        writer.writeObject(5, source);
        if (fastThumb != null) {
            writer.writeObject(6, fastThumb);
        }
    }
}
