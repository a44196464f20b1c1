package im.dlg.core.entity.content;

import im.dlg.core.api.ApiMention;
import im.dlg.core.api.ApiTextMessage;
import im.dlg.core.api.Mention;
import im.dlg.core.entity.MediaItem;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A text message: the text (field 1) and the media items shown under it (link previews, embedded
 * media, interactive actions). The text and the mentions with their interactive actions (field 2)
 * are stored; a stored text comes back with one media item holding those mentions.
 */
public class TextContent extends AbsContent {

    public static TextContent fromText(String text) {
        return new TextContent(text, new ArrayList<MediaItem>());
    }

    public static TextContent create(String text) {
        return fromText(text);
    }

    private String text;
    private List<MediaItem> mediaItems;

    public TextContent(String text, List<MediaItem> mediaItems) {
        this.text = text;
        this.mediaItems = mediaItems;
    }

    TextContent() {

    }

    public String getText() {
        return text;
    }

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public List<MediaItem> getMedias() {
        return mediaItems;
    }

    public List<MediaItem> getAttachments() {
        return mediaItems;
    }

    /**
     * The edited copy keeps the media items. The wire text message carries no mentions, so the
     * given ones are not kept.
     */
    public TextContent editText(String text, List<ApiMention> mentions) {
        return new TextContent(text, mediaItems);
    }

    public ApiTextMessage getTextMessage() {
        return new ApiTextMessage(text);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        text = values.getString(1);
        mediaItems = new ArrayList<MediaItem>();
        List<Mention> mentions = new ArrayList<Mention>();
        for (int i = 0; i < values.getRepeatedCount(2); i++) {
            mentions.add(new Mention());
        }
        mentions = values.getRepeatedObj(2, mentions);
        if (!mentions.isEmpty()) {
            mediaItems.add(new MediaItem(null, null, mentions));
        }
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, text);
        List<Mention> mentions = new ArrayList<Mention>();
        for (MediaItem item : mediaItems) {
            if (item.getMentions() != null) {
                mentions.addAll(item.getMentions());
            }
        }
        writer.writeRepeatedObj(2, mentions);
    }
}
