/*
 * Checks stickers across two messengers signed in as uids 1 and 2 on one in-process
 * MessengerServer. The first loads the server's sticker packs, downloads one sticker's image and
 * sends that sticker to the second, whose chat must then hold a StickerContent referring to the
 * same file. Pack loading and message delivery are both asynchronous, so both are polled with
 * eventually, and the pack poll also runs the Robolectric main looper.
 */
package im.dlg.core.modules.stickers;

import android.app.Application;
import android.os.Looper;

import im.dlg.core.entity.Message;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.Sticker;
import im.dlg.core.entity.content.StickerContent;
import im.dlg.core.messaging.MessagesModule;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.runtime.platform.AppContextProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.MessengerServer;


import static im.dlg.core.modules.people.ServerClient.await;
import static im.dlg.core.modules.people.ServerClient.eventually;
import static im.dlg.core.modules.people.ServerClient.messages;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Users 1 and 2 on the server stand-in, each with a messenger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickersTest {

    private MessengerServer server;
    private ServerClient one;
    private ServerClient two;

    @Before
    public void setUp() throws Exception {
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        server = new MessengerServer();
        server.start(0);
        // The uids are passed directly, with no accounts created first as in the people tests.
        one = new ServerClient(server, 1);
        two = new ServerClient(server, 2);
    }

    @After
    public void tearDown() {
        one.close();
        two.close();
        server.stop();
    }

    @Test
    public void packsLoadFromTheServerAndAStickerMessageReachesTheOtherSideWithItsSticker() throws Exception {
        StickersModule stickers = one.messenger().getAvailableStickersVM();
        eventually(() -> {
            // Idling the main looper on each poll runs work posted to the main thread, so pack
            // updates can reach the view model while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
            return !stickers.getStickerPacks().get().isEmpty();
        });
        // Taking pack index 1 and then sticker index 2 needs at least two packs from the server,
        // with three stickers in the second.
        StickerPack pack = stickers.getStickerPacks().get().get(1);
        assertFalse(pack.getTitle().isEmpty());
        Sticker sticker = pack.getStickers().get(2);
        // Each sticker records the id of the pack it belongs to.
        assertEquals(Integer.valueOf(pack.getId()), sticker.getPackId());

        // Downloads the image by its file reference and reads the file at the returned descriptor
        // path from disk.
        byte[] png = java.nio.file.Files.readAllBytes(new java.io.File(await(one.messenger().getModules()
                .getFilesModule().download(sticker.getImage().getReference())).getDescriptor()).toPath());
        // The first four bytes must be the PNG signature: 0x89 followed by the ASCII letters P, N
        // and G.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, java.util.Arrays.copyOf(png, 4));

        // Not awaited; delivery is detected by polling the receiver's chat with user 1.
        one.messenger().getModules().getMessagesModule().sendSticker(Peer.user(2), sticker, null, null);
        MessagesModule b = two.messenger().getModules().getMessagesModule();
        eventually(() -> messages(b, Peer.user(1)).size() == 1);
        StickerContent got = (StickerContent) messages(b, Peer.user(1)).get(0).getContent();
        // The received image512 reference must carry the same file id and access hash as the pack
        // sticker's image.
        assertEquals(sticker.getImage().getReference().getFileId(), got.getImage512().getReference().getFileId());
        assertEquals(sticker.getImage().getReference().getAccessHash(), got.getImage512().getReference().getAccessHash());
    }}
