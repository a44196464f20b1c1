package im.dlg.core.modules.stickers;

import im.dlg.core.entity.Sticker;

import java.util.List;

/**
 * A sticker pack: its id, its title and its stickers in the server's order.
 */
public class StickerPack {

    private final int id;
    private final String title;
    private final List<Sticker> stickers;

    public StickerPack(int id, String title, List<Sticker> stickers) {
        this.id = id;
        this.title = title;
        this.stickers = stickers;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }
}
