package im.dlg.core.modules.stickers;

import im.dlg.core.api.ApiAccessibleSticker;
import im.dlg.core.api.rpc.RequestLoadStickers;
import im.dlg.core.entity.Sticker;
import im.dlg.core.modules.AbsModule;
import im.dlg.core.modules.ModuleContext;
import im.dlg.runtime.MainThread;
import im.dlg.runtime.mvvm.ValueModel;
import im.dlg.runtime.promise.Promise;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sticker packs the user may send, loaded from the server on first use. The server lists the
 * stickers one by one with their pack; they are grouped into packs in the order the packs first
 * appear. The packs' value model changes on the main thread, where the sticker views read it.
 */
public class StickersModule extends AbsModule {

    private final ValueModel<List<StickerPack>> stickerPacks =
            new ValueModel<>("stickers.packs", new ArrayList<>());
    private boolean loading;

    public StickersModule(ModuleContext context) {
        super(context);
    }

    /**
     * The packs; asks the server for them the first time (and again after a failed load).
     */
    public synchronized ValueModel<List<StickerPack>> getStickerPacks() {
        if (!loading) {
            loading = true;
            loadStickers().failure(e -> {
                synchronized (this) {
                    loading = false;
                }
            });
        }
        return stickerPacks;
    }

    public Promise<List<StickerPack>> loadStickers() {
        return api(new RequestLoadStickers()).map(r -> {
            Map<Integer, List<Sticker>> stickers = new LinkedHashMap<>();
            Map<Integer, String> titles = new LinkedHashMap<>();
            for (ApiAccessibleSticker s : r.getAccessibleStickers()) {
                if (!stickers.containsKey(s.getPackId())) {
                    stickers.put(s.getPackId(), new ArrayList<>());
                    titles.put(s.getPackId(), s.getPackTitle());
                }
                stickers.get(s.getPackId()).add(new Sticker(s.getSticker(), s.getPackId()));
            }
            List<StickerPack> packs = new ArrayList<>();
            for (Map.Entry<Integer, List<Sticker>> e : stickers.entrySet()) {
                packs.add(new StickerPack(e.getKey(), titles.get(e.getKey()), e.getValue()));
            }
            MainThread.post(() -> stickerPacks.change(packs));
            return packs;
        });
    }
}
