// Part of the stand-in for the messenger server (see MessengerServer): the sticker packs.
package server;

import im.dlg.core.api.ApiAccessibleSticker;
import im.dlg.core.api.ApiSticker;
import im.dlg.core.api.rpc.RequestLoadStickers;
import im.dlg.core.entity.FileReference;
import im.dlg.core.entity.ImageLocation;
import im.dlg.core.rpc.LoadAccessibleStickers;

import io.grpc.Status;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A few sticker packs made at start: each sticker a plain square PNG of its own colour, made in
 * memory and stored as a file of the server, which the clients download like any other.
 */
public class StickerHandlers {

    private static final String[] PACKS = {"Colours", "Shades"};
    private static final int PER_PACK = 4;
    private static final int SIDE = 128;

    private final List<ApiAccessibleSticker> stickers = new ArrayList<>();

    public void install(MessengerServer server) {
        int id = 1;
        for (int p = 0; p < PACKS.length; p++) {
            for (int i = 0; i < PER_PACK; i++, id++) {
                byte[] png = png(Color.getHSBColor((float) id / (PACKS.length * PER_PACK), 0.7f, 0.9f - p * 0.4f));
                String name = "sticker" + id + ".png";
                long[] file = server.getChats().uploadPart(0, id, png, name);
                ImageLocation image = new ImageLocation(new FileReference(file[0], file[1], name, png.length), SIDE, SIDE);
                stickers.add(new ApiAccessibleSticker(p + 1, PACKS[p], new ApiSticker(id, image)));
            }
        }
        server.on(RequestLoadStickers.class, (device, request) -> {
            if (device.getUid() == 0) {
                throw Status.UNAUTHENTICATED.withDescription("USER_NOT_AUTHORIZED").asException();
            }
            return new LoadAccessibleStickers(stickers);
        });
    }

    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(SIDE, SIDE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillOval(8, 8, SIDE - 16, SIDE - 16);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
