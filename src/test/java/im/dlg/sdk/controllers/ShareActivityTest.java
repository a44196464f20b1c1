/*
 * Drives ShareActivity under Robolectric against the server inherited from ProgramOnServer, with a
 * second account on its own ServerClient reading back what arrives. Each test signs the app's
 * messenger in by binding its device token to a uid on the server and in preferences, then has the
 * other account send a message so that a dialog exists to pick. The share intent is fed to
 * ShareActivity, a row of its chats list is clicked and the confirmation accepted, and the
 * ChatActivity it starts is set up before the other side's chat is polled for the text or the
 * document. The last test calls the private search method by reflection and checks the shown
 * titles after each query.
 */
package im.dlg.sdk.controllers;

import im.dlg.sdk.ProgramOnServer;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import im.dlg.core.Messenger;
import im.dlg.core.entity.FileReference;
import im.dlg.core.entity.GroupType;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.content.AbsContent;
import im.dlg.core.entity.content.DocumentContent;
import im.dlg.core.entity.content.FileRemoteSource;
import im.dlg.core.entity.content.TextContent;
import im.dlg.core.messaging.MessagesModule;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.conversation.ChatActivity;
import im.dlg.sdk.util.Messengers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text or a file shared into the app from another app: the chat picked in ShareActivity opens with it and
 * sends it to the other side.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends ProgramOnServer {

    @Test
    public void sharedTextGoesToThePickedChat() throws Exception {
        Messenger messenger = Messengers.messenger();
        // The token appears only after the messenger has registered its device, and the next line
        // looks the server's device record up by it.
        eventually(() -> messenger.getModuleContext().getToken() != null);
        // Both sides must agree on the uid: the server maps the device to user 1 for its requests,
        // and the client's preference makes it treat itself as user 1.
        server.getState().device(messenger.getModuleContext().getToken()).setUid(1);
        messenger.getPreferences().putInt("auth.uid", 1);
        ServerClient two = new ServerClient(server, 2);
        // User 2 writes first so that user 1's dialog list gains the entry the share screen
        // offers; the next line waits until that dialog, keyed by the peer's unique id, is stored.
        two.messenger().getModules().getMessagesModule().sendTextWithMedia(Peer.user(1), "hello", null, null, null);
        eventually(() -> messenger.getModuleContext().getMessagesModule().getDialogs().getValue(Peer.user(2).getUniqueId()) != null);

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        RecyclerView chats = activity.findViewById(R.id.chats);
        // The list fills asynchronously; the single expected row is the dialog with user 2.
        eventually(() -> chats.getChildCount() == 1);
        chats.getChildAt(0).performClick();
        // Clicking a row opens a confirmation dialog rather than sending at once; ShadowDialog
        // hands back the latest one shown.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the positive button, so the chat screen's start is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        MessagesModule twos = two.messenger().getModules().getMessagesModule();
        AtomicReference<String> last = new AtomicReference<>();
        eventually(() -> {
            // The load is reissued on every poll, so a message arriving late is still seen; the
            // callback stores the first item's text, or null when the chat is empty.
            twos.getChatSubject(Peer.user(1)).loadFirst(1, (items, top, bottom) -> last.set(
                    items.isEmpty() ? null : ((TextContent) items.get(0).getContent()).getText()));
            return "look at this".equals(last.get());
        });
        two.close();
    }

    @Test
    public void sharedFileGoesToThePickedChatWithItsBytes() throws Exception {
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(4);
        messenger.getPreferences().putInt("auth.uid", 4);
        ServerClient two = new ServerClient(server, 5);
        two.messenger().getModules().getMessagesModule().sendTextWithMedia(Peer.user(4), "hello", null, null, null);
        eventually(() -> messenger.getModuleContext().getMessagesModule().getDialogs().getValue(Peer.user(5).getUniqueId()) != null);
        // Known bytes are written into the app's cache directory so the intent can carry a file
        // URI and the download can later be compared byte for byte.
        byte[] bytes = "shared notes".getBytes(StandardCharsets.UTF_8);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.txt");
        Files.write(file.toPath(), bytes);

        // The content comes as EXTRA_STREAM instead of EXTRA_TEXT, so the share path for a file is
        // taken even with a text MIME type.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        RecyclerView chats = activity.findViewById(R.id.chats);
        eventually(() -> chats.getChildCount() == 1);
        // Same pick-and-confirm sequence as the text test, followed by setting up the started
        // ChatActivity.
        chats.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(ChatActivity.class, shadowOf(activity).getNextStartedActivity()).setup();

        MessagesModule twos = two.messenger().getModules().getMessagesModule();
        AtomicReference<AbsContent> last = new AtomicReference<>();
        eventually(() -> {
            twos.getChatSubject(Peer.user(4)).loadFirst(1, (items, top, bottom) -> last.set(items.isEmpty() ? null : items.get(0).getContent()));
            // The earlier "hello" is text content, so waiting for a DocumentContent skips it and
            // stops only on the shared file.
            return last.get() instanceof DocumentContent;
        });
        // Once delivered, the document's source is a remote one, and its file reference is what
        // the files module downloads.
        FileReference ref = ((FileRemoteSource) ((DocumentContent) last.get()).getSource()).getFileReference();
        // Downloads through the second user's client and blocks on the result; the returned path
        // is the local copy.
        File kept = new File(ServerClient.await(two.messenger().getModuleContext().getFilesModule().download(ref)).getPath());
        // Equal bytes show the file went up and came back unchanged, not just that a document
        // message arrived.
        assertArrayEquals(bytes, Files.readAllBytes(kept.toPath()));
        two.close();
    }

    @Test
    public void aClearedSearchStillOffersOnlyChatsTheUserMayPostTo() throws Exception {
        // Two named accounts are created so that one channel title and one user title both match
        // the query "nin".
        int me = server.getAuth().addAccount(79500000001L, null, null, null, "Me").uid;
        int nina = server.getAuth().addAccount(79500000002L, null, null, null, "Nina").uid;
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(me);
        messenger.getPreferences().putInt("auth.uid", me);
        ServerClient other = new ServerClient(server, nina);
        // Nina creates a channel with me as a member; await blocks until the new group's id comes
        // back.
        int channel = ServerClient.await(other.messenger().createGroup("Nine news", GroupType.CHANNEL, Arrays.asList(me)));
        // The channel post and the direct message each create a dialog on my side; the wait below
        // needs both before the share screen opens.
        other.messenger().getModules().getMessagesModule().sendTextWithMedia(Peer.group(channel), "news", null, null, null);
        other.messenger().getModules().getMessagesModule().sendTextWithMedia(Peer.user(me), "hello", null, null, null);
        eventually(() -> messenger.getModuleContext().getMessagesModule().getDialogs().getValue(Peer.group(channel).getUniqueId()) != null
                && messenger.getModuleContext().getMessagesModule().getDialogs().getValue(Peer.user(nina).getUniqueId()) != null);

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look")).setup().get();
        RecyclerView chats = activity.findViewById(R.id.chats);
        // searchDialogs is private, so it is reached by reflection and made accessible.
        Method search = ShareActivity.class.getDeclaredMethod("searchDialogs", String.class);
        search.setAccessible(true);
        // "nin" matches both "Nina" and "Nine news", and "" stands for a cleared search; in both
        // cases only the chat with Nina may be offered.
        for (String query : new String[]{"nin", ""}) {
            search.invoke(activity, query);
            // After Nina shows, a second's pause and an idle let any later list update land, so a
            // late result bringing the channel back would fail the assertion.
            eventually(() -> titles(chats).contains("Nina"));
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            // The query is the assertion message, telling which of the two searches failed.
            assertEquals(query, Arrays.asList("Nina"), titles(chats));
        }
        other.close();
    }

    /**
     * Reads the title view of each laid-out row, so it reflects what is on screen rather than the
     * adapter's items.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }
}
