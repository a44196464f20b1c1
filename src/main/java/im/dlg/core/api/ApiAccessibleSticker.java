/*
 * Reads and writes a sticker together with the pack it belongs to, nesting the sticker as its own
 * BSER object. parse fills a fresh ApiSticker from field 3, and serialize writes the three fields
 * with the same numbering, so the two methods mirror each other.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A sticker the user may send, with its pack: the pack's id in field 1, its title in field 2, the
 * sticker in field 3.
 */
public class ApiAccessibleSticker extends BserObject {

    private int packId;
    private String packTitle;
    private ApiSticker sticker;

    public ApiAccessibleSticker() {

    }

    public ApiAccessibleSticker(int packId, String packTitle, ApiSticker sticker) {
        this.packId = packId;
        this.packTitle = packTitle;
        this.sticker = sticker;
    }

    public int getPackId() {
        return packId;
    }

    public String getPackTitle() {
        return packTitle;
    }

    public ApiSticker getSticker() {
        return sticker;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        packId = values.getInt(1);
        // The pack title is optional: a missing field leaves null here, and serialize skips field
        // 2 when it is null, so the absence survives a round trip.
        packTitle = values.optString(2);
        sticker = values.getObj(3, new ApiSticker());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, packId);
        if (packTitle != null) {
            writer.writeString(2, packTitle);
        }
        writer.writeObject(3, sticker);
    }
}
