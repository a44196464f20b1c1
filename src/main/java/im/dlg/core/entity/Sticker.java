package im.dlg.core.entity;

import im.dlg.core.api.ApiSticker;

/**
 * A sticker of a pack: its wire description (id and image) and the id of its pack (null when unknown).
 */
public class Sticker {

    private final ApiSticker descriptor;
    private final Integer packId;

    public Sticker(ApiSticker descriptor, Integer packId) {
        this.descriptor = descriptor;
        this.packId = packId;
    }

    public int getId() {
        return descriptor.getId();
    }

    public ImageLocation getImage() {
        return descriptor.getImage();
    }

    public Integer getPackId() {
        return packId;
    }

    public ApiSticker toApi() {
        return descriptor;
    }
}
