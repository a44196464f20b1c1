/*
 * Runs two messengers, for users 1 and 2, against one MessengerServer and checks what one side
 * does against what the other sees: confirmed sending and read state, an error for an unknown
 * peer, history and chat list paging from the server, edits, reactions, deletions, document and
 * audio files, location, replies and bot actions. setUp builds a fresh server and two
 * ServerClients before each test, and tearDown closes them. a and b are the two messages modules.
 * Conditions that depend on the other side go through eventually with a lambda, and single calls
 * are waited on with await.
 */
package im.dlg.core.modules.messages;

import android.app.Application;

import im.dlg.core.entity.Dialog;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageState;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.content.TextContent;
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

import server.Chats;
import server.MessengerServer;

import java.util.List;

import static im.dlg.core.modules.people.ServerClient.await;
import static im.dlg.core.modules.people.ServerClient.eventually;
import static im.dlg.core.modules.people.ServerClient.messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Two users (1 and 2) on the server stand-in, each with a messenger.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationTest {

    private MessengerServer server;
    private ServerClient one;
    private ServerClient two;
    private MessagesModule a;
    private MessagesModule b;
    /**
     * toTwo is how user 1 addresses user 2, and toOne is the reverse. They match the ids that
     * setUp passes to the two ServerClients.
     */
    private final Peer toTwo = Peer.user(2);
    private final Peer toOne = Peer.user(1);

    @Before
    public void setUp() throws Exception {
        AppContextProvider.setContext(RuntimeEnvironment.getApplication());
        server = new MessengerServer();
        server.start(0);
        one = new ServerClient(server, 1);
        two = new ServerClient(server, 2);
        a = one.messenger().getModules().getMessagesModule();
        b = two.messenger().getModules().getMessagesModule();
    }

    @After
    public void tearDown() {
        one.close();
        two.close();
        server.stop();
    }

    @Test
    public void textIsConfirmedReachesTheOtherSideAndItsReadStateComesBack() throws Exception {
        // rid is the client-side id, returned at once. The server's mid is checked only once the
        // state is SENT.
        long rid = a.sendTextWithMedia(toTwo, "hello", null, null, null);
        eventually(() -> state(a, toTwo, rid) == MessageState.SENT);
        assertNotNull(a.getMessage(toTwo, rid).getMid());

        eventually(() -> messages(b, toOne).size() == 1);
        Message got = messages(b, toOne).get(0);
        assertEquals("hello", ((TextContent) got.getContent()).getText());
        assertEquals(1, got.getSenderId());
        // The dialog may be absent when the check first runs, so the null test guards the unread
        // count lookup.
        eventually(() -> b.getDialogs().getValue(toOne.getUniqueId()) != null
                && b.getDialogs().getValue(toOne.getUniqueId()).getUnreadCount() == 1);

        // Sending a read state up to the received message's date must clear b's unread count and
        // move a's read date to at least that date.
        await(b.sendReadState(toOne, got.getDate()));
        eventually(() -> b.getDialogs().getValue(toOne.getUniqueId()).getUnreadCount() == 0);
        eventually(() -> a.getChatState(toTwo).getReadDate().get() >= got.getDate());
    }

    @Test
    public void messageToUnknownPeerEndsInError() throws Exception {
        Peer nobody = Peer.user(999);
        long rid = a.sendTextWithMedia(nobody, "anyone?", null, null, null);
        // No account 999 is set up in this test, and the send must end in ERROR rather than stay
        // pending.
        eventually(() -> state(a, nobody, rid) == MessageState.ERROR);
    }

    @Test
    public void historyAndChatListComeFromTheServerPageByPage() throws Exception {
        // Fifty messages from user 2 are put straight into the server's private dialog without
        // either client, so whatever user 1 shows must come from loading.
        Chats chats = server.getChats();
        Chats.Dialog dialog = chats.privateDialog(1, 2);
        for (int i = 0; i < 50; i++) {
            chats.add(dialog, 2, new im.dlg.core.api.ApiTextMessage("m" + i).toByteArray(),
                    im.dlg.core.api.updates.MessageUpdate.References.NONE);
        }

        // After the dialog load, the dialog counts all 50 messages as unread and shows the newest
        // text, m49.
        await(one.messenger().getModules().getMessageReceiver().loadDialogs());
        Dialog d = a.getDialogs().getValue(toTwo.getUniqueId());
        assertEquals(50, d.getUnreadCount());
        assertEquals("m49", d.getText());

        // The first page holds 40 messages, newest first, so index 39 is the oldest one loaded.
        // The next page, asked from that rid, adds the remaining 10 and ends with m0 at index 49.
        a.loadHistory(toTwo);
        eventually(() -> messages(a, toTwo).size() == 40);
        long oldest = messages(a, toTwo).get(39).getRid();
        await(a.loadNextPage(toTwo, oldest, 40));
        List<Message> all = messages(a, toTwo);
        assertEquals(50, all.size());
        assertEquals("m0", ((TextContent) all.get(49).getContent()).getText());
    }

    @Test
    public void editsReactionsAndDeletionsReachTheOtherSide() throws Exception {
        // The first text is sent misspelled so the edit to "first" is visible on both sides.
        long first = a.sendTextWithMedia(toTwo, "frist", null, null, null);
        long second = a.sendTextWithMedia(toTwo, "second", null, null, null);
        eventually(() -> state(a, toTwo, second) == MessageState.SENT && state(a, toTwo, first) == MessageState.SENT);
        eventually(() -> messages(b, toOne).size() == 2);

        await(a.editText(toTwo, first, "first"));
        // b's list is newest first, so the edited message sits at index 1, behind "second".
        eventually(() -> "first".equals(text(messages(b, toOne).get(1))));
        eventually(() -> "first".equals(text(a.getMessage(toTwo, first))));

        // Index 0 on b is the newest message, a's "second". a must then see user 2 among that
        // reaction's users.
        await(b.setReaction(toOne, messages(b, toOne).get(0).getRid(), "+1", true));
        eventually(() -> !a.getMessage(toTwo, second).getReactions().isEmpty()
                && a.getMessage(toTwo, second).getReactions().get(0).getUsers().contains(2));

        // Deleting for everyone must remove the message from b's list, and a's own copy is gone as
        // well.
        a.deleteMessages(toTwo, new long[]{second});
        eventually(() -> messages(b, toOne).size() == 1);
        assertNull(a.getMessage(toTwo, second));

        // Deleting for me empties only b's list, while a still holds its first message.
        await(b.deleteMessagesForMe(toOne, new long[]{messages(b, toOne).get(0).getRid()}));
        assertEquals(0, messages(b, toOne).size());
        assertEquals(1, messages(a, toTwo).size());
    }

    @Test
    public void fileOfADocumentReachesTheOtherSideWithTheSameBytes() throws Exception {
        // 100 KiB of seeded random bytes, so the downloaded file can be compared byte for byte.
        byte[] bytes = new byte[100 * 1024];
        new java.util.Random(1).nextBytes(bytes);
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.pdf");
        java.nio.file.Files.write(file.toPath(), bytes);

        // The received content is a DocumentContent with a remote file reference. Downloading it
        // through user 2's files module must give a file with the same bytes.
        long rid = a.sendDocument(toTwo, "report.pdf", 0, file.getAbsolutePath(), null, null, "pdf");
        eventually(() -> state(a, toTwo, rid) == MessageState.SENT);
        eventually(() -> messages(b, toOne).size() == 1);
        im.dlg.core.entity.content.DocumentContent doc =
                (im.dlg.core.entity.content.DocumentContent) messages(b, toOne).get(0).getContent();
        assertEquals("report.pdf", doc.getName());
        im.dlg.core.entity.FileReference ref =
                ((im.dlg.core.entity.content.FileRemoteSource) doc.getSource()).getFileReference();

        String path = await(two.messenger().getModules().getFilesModule().download(ref)).getDescriptor();
        org.junit.Assert.assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()));
    }

    @Test
    public void fileOfAnAudioReachesTheOtherSideWithTheSameBytes() throws Exception {
        byte[] bytes = new byte[20 * 1024];
        new java.util.Random(2).nextBytes(bytes);
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        java.nio.file.Files.write(file.toPath(), bytes);

        long rid = a.sendAudio(toTwo, "song.mp3", file.getAbsolutePath(), null, "audio/mpeg", null, null);
        eventually(() -> state(a, toTwo, rid) == MessageState.SENT);
        eventually(() -> messages(b, toOne).size() == 1);
        // Audio also arrives as a DocumentContent and is read the same way as the document above.
        im.dlg.core.entity.FileReference ref = ((im.dlg.core.entity.content.FileRemoteSource)
                ((im.dlg.core.entity.content.DocumentContent) messages(b, toOne).get(0).getContent()).getSource()).getFileReference();
        String path = await(two.messenger().getModules().getFilesModule().download(ref)).getDescriptor();
        org.junit.Assert.assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()));
    }

    @Test
    public void locationAndReplyArriveAsSentAndBotActionsReachTheServer() throws Exception {
        // The location's rid on a is kept so the reply's attachment can be matched to it.
        long loc = a.sendLocation(toTwo, 59.93, 30.31, null, null, null, null);
        eventually(() -> messages(b, toOne).size() == 1);
        im.dlg.core.entity.content.LocationContent where =
                (im.dlg.core.entity.content.LocationContent) messages(b, toOne).get(0).getContent();
        assertEquals(59.93, where.getLatitude(), 0);
        Message original = messages(b, toOne).get(0);

        // b replies by attaching its own copy of the location. On a, the newest message is the
        // reply, and its attachment must carry a's rid of the location.
        b.sendTextWithMedia(toOne, "got it", null,
                new Message.AttachmentState.ListAttachment(java.util.Collections.singletonList(original)), null);
        eventually(() -> messages(a, toTwo).size() == 2);
        Message reply = messages(a, toTwo).get(0);
        assertEquals(loc, reply.getAttachments().getMessages().get(0).getRid());

        // The action goes out on the reply's reference. The server keeps each action as an array,
        // and index 2 holds the action name.
        one.messenger().sendInteractiveAction(reply.getReference(), "vote", "yes"); // its answer comes on the main thread
        eventually(() -> !server.getChats().getActions().isEmpty());
        assertEquals("vote", server.getChats().getActions().get(0)[2]);
    }

    /**
     * Null while the message is not stored yet, so eventually conditions can compare states
     * without their own null check.
     */
    private static MessageState state(MessagesModule module, Peer peer, long rid) {
        Message m = module.getMessage(peer, rid);
        return m == null ? null : m.getMessageState();
    }

    /**
     * Null for a missing message. Otherwise the content is read as TextContent.
     */
    private static String text(Message m) {
        return m == null ? null : ((TextContent) m.getContent()).getText();
    }}
