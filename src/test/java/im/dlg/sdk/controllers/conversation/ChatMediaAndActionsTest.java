/*
 * Robolectric tests that drive a chat screen against a test server, with the program signed in as
 * one user and a second user's client checking what arrives. Each test calls signInWithPeer first,
 * which sets the signed-in uid and returns the peer's client, and then opens the chat with
 * openChat. Messages are sent through the attach menu, the compose box or a long press, and the
 * test waits with eventually until both the peer's store and the RecyclerView agree. The helpers
 * at the end pick dialog items by index, idle the main looper and search view trees for a view
 * type or a text.
 */
package im.dlg.sdk.controllers.conversation;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import im.dlg.core.Messenger;
import im.dlg.core.entity.FileReference;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageState;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.content.AbsContent;
import im.dlg.core.entity.content.ContactContent;
import im.dlg.core.entity.content.DocumentContent;
import im.dlg.core.entity.content.FileRemoteSource;
import im.dlg.core.entity.content.LocationContent;
import im.dlg.core.entity.content.StickerContent;
import im.dlg.core.entity.content.TextContent;
import im.dlg.core.entity.content.VoiceContent;
import im.dlg.core.messaging.MessagesModule;
import im.dlg.core.modules.stickers.StickerPack;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.sdk.ProgramOnServer;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.ConversationIntents;
import im.dlg.sdk.controllers.ShareActivity;
import im.dlg.sdk.controllers.calls.CallActivity;
import im.dlg.sdk.util.Messengers;
import im.dlg.runtime.mvvm.ValueModel;
import im.dlg.sdk.view.ContactView;
import im.dlg.sdk.view.PhotoVideoView;
import im.dlg.sdk.view.emoji.stickers.StickerView;
import im.dlg.sdk.view.sticker.StickerAdapter;
import im.dlg.sdk.view.sticker.StickerGridView;
import im.dlg.ui.elegant.views.MessagesAdapter;
import im.dlg.ui.elegant.views.messages.ContactMessageHolder;
import im.dlg.ui.elegant.views.messages.DocHolder;
import im.dlg.ui.elegant.views.messages.LocationMessageHolder;
import im.dlg.ui.elegant.views.messages.PhotoVideoMessageHolder;
import im.dlg.ui.elegant.views.messages.StickerMessageHolder;
import im.dlg.ui.elegant.views.messages.VoiceMessageHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chat from the program's start, each test signed in as a user of its own, with user 2 on a client: media
 * sent through the attach button (the picker, recorder and contacts app hand back a file the test
 * made; the location comes from the device), the long press's actions, and a refused message.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaAndActionsTest extends ProgramOnServer {

    @Test
    public void pickedFilesAreSentShownByTheirHoldersAndReachTheOtherSide() throws Exception {
        // User 1 is signed in and user 2 checks what arrives; each test uses its own uid because
        // the server is kept for the whole class.
        ServerClient two = signInWithPeer(1, 2);
        ChatActivity activity = openChat(Peer.user(2)).get();
        RecyclerView list = activity.findViewById(R.id.messages_list);
        // A real 4x3 PNG, so the photo path gets bytes that decode as an image and not just a name
        // ending in .png.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Each row holds the attach-menu index, the file name written to the cache dir, the bytes
        // expected on the far side, and the holder class the newest row must become.
        Object[][] kinds = {
                {0, "photo.png", png.toByteArray(), PhotoVideoMessageHolder.class},
                {1, "notes.txt", "some notes".getBytes(StandardCharsets.UTF_8), DocHolder.class},
                {2, "voice.ogg", new byte[]{1, 2, 3, 4, 5}, VoiceMessageHolder.class},
                {5, "card.vcf", "BEGIN:VCARD\nFN:Ann Lee\nTEL;TYPE=CELL:+15550100\nEND:VCARD\n"
                        .getBytes(StandardCharsets.UTF_8), ContactMessageHolder.class}};
        // the platform reads the recording's length from its file: 65 s
        ShadowMediaMetadataRetriever.addMetadata(new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.ogg").getPath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        for (int i = 0; i < kinds.length; i++) {
            // All files go in the cache dir, and the picked result hands back a file Uri to this
            // path.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), (String) kinds[i][1]);
            Files.write(file.toPath(), (byte[]) kinds[i][2]);
            attach(activity, (int) kinds[i][0]);
            // The attach choice starts a picker for a result; the test answers that same intent
            // with RESULT_OK and the file's Uri, standing in for the picker, recorder or contacts
            // app.
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            // Copied into an effectively final local so the lambda can use it; after the i-th send
            // the peer must hold exactly i + 1 messages.
            int sent = i + 1;
            eventually(() -> messages(two, Peer.user(1)).size() == sent);
            // Index 0 is read as the newest message, so each pass checks the item it just sent.
            AbsContent got = messages(two, Peer.user(1)).get(0).getContent();
            // A vCard comes out as parsed name and phones and not as a file, so it is checked
            // field by field; every other kind is downloaded on the peer's side and compared byte
            // for byte.
            if (got instanceof ContactContent) {
                assertEquals("Ann Lee", ((ContactContent) got).getName());
                assertEquals("+15550100", ((ContactContent) got).getPhones().get(0));
            } else {
                FileReference ref = ((FileRemoteSource) ((DocumentContent) got).getSource()).getFileReference();
                File kept = new File(ServerClient.await(two.messenger().getModuleContext().getFilesModule().download(ref)).getPath());
                assertArrayEquals((byte[]) kinds[i][2], Files.readAllBytes(kept.toPath()));
            }
            Class<?> holder = (Class<?>) kinds[i][3];
            // Waiting on both the holder type and SENT means a row still in its pending state, or
            // bound to the wrong holder, keeps the wait going.
            eventually(() -> holder.isInstance(list.findViewHolderForAdapterPosition(0))
                    && ((MessagesAdapter) list.getAdapter()).getItem(0).getMessageState() == MessageState.SENT);
        }
        // Sent order is photo, notes, voice, card, so with newest first the voice message sits at
        // index 1 in both the peer's list and the adapter.
        assertEquals(65000, ((VoiceContent) messages(two, Peer.user(1)).get(1).getContent()).getDuration());
        // 65000 ms is 65 s, shown as one minute and five seconds, hence "1:05".
        eventually(() -> list.findViewHolderForAdapterPosition(1) != null
                && hasText(list.findViewHolderForAdapterPosition(1).itemView, "1:05"));
        two.close();
    }

    @Test
    public void aReceivedFileOfAnUnknownTypeIsNotOfferedToTheCallScreen() throws Exception {
        ServerClient two = signInWithPeer(6, 2);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "data.qqz");
        Files.write(file.toPath(), new byte[]{7, 7, 7});
        // The peer sends a document whose type the chat cannot place; the last argument carries
        // the unknown extension.
        two.messenger().getModules().getMessagesModule().sendDocument(Peer.user(6), "data.qqz", 0, file.getPath(), null, null, "qqz");
        ChatActivity activity = openChat(Peer.user(2)).get();
        RecyclerView list = activity.findViewById(R.id.messages_list);
        eventually(() -> list.findViewHolderForAdapterPosition(0) instanceof DocHolder);
        // A tap on the message's main container is what opens a document.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_main).performClick();
        eventually(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // An unrecognised type falls back to the generic binary MIME type.
        assertEquals("application/octet-stream", view.getType());
        // Every activity the package manager resolves for that view intent is checked, so none of
        // the handlers may be the call screen.
        for (ResolveInfo app : activity.getPackageManager().queryIntentActivities(view, 0)) {
            assertNotEquals(CallActivity.class.getName(), app.activityInfo.name);
        }
        two.close();
    }

    @Test
    public void aReceivedPhotoShowsItsPreviewAndATapOpensIt() throws Exception {
        ServerClient two = signInWithPeer(8, 2);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sunset.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(file.toPath(), png.toByteArray());
        // The 4 and 3 passed here match the bitmap's size.
        two.messenger().getModules().getMessagesModule().sendPhoto(Peer.user(8), "sunset.png", 4, 3, null, file.getPath(), null, null);
        ChatActivity activity = openChat(Peer.user(2)).get();
        RecyclerView list = activity.findViewById(R.id.messages_list);
        // Clicking before the preview drawable is set could test a row that is still loading, so
        // the wait also requires the preview.
        eventually(() -> list.findViewHolderForAdapterPosition(0) instanceof PhotoVideoMessageHolder
                && find(list.findViewHolderForAdapterPosition(0).itemView, PhotoVideoView.class).getPreviewView().getDrawable() != null);
        find(list.findViewHolderForAdapterPosition(0).itemView, PhotoVideoView.class).getMediaContent().performClick();
        eventually(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("image/png", shadowOf(activity).getNextStartedActivity().getType());
        two.close();
    }

    @Test
    public void locationAndStickerAreSentShownAndReachTheOtherSide() throws Exception {
        ServerClient two = signInWithPeer(3, 2);
        ChatActivity activity = openChat(Peer.user(2)).get();
        RecyclerView list = activity.findViewById(R.id.messages_list);
        // Permission and a last known GPS fix are set up before attaching, because this choice
        // reads the device location without starting a picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        // A current time keeps the fix from looking stale to code that may check its age.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        attach(activity, 3);
        eventually(() -> messages(two, Peer.user(3)).size() == 1);
        LocationContent location = (LocationContent) messages(two, Peer.user(3)).get(0).getContent();
        // A delta of 1e-9 allows only floating-point noise, so the coordinates must pass through
        // unchanged.
        assertEquals(52.52, location.getLatitude(), 1e-9);
        assertEquals(13.405, location.getLongitude(), 1e-9);
        eventually(() -> list.findViewHolderForAdapterPosition(0) instanceof LocationMessageHolder);

        attach(activity, 4);
        // The sticker choice opens a dialog; the grid is found by searching that dialog's decor
        // view.
        StickerGridView grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), StickerGridView.class);
        // More than one child and at least one StickerView means real stickers have been bound and
        // not just the first item.
        eventually(() -> grid.getChildCount() > 1 && find(grid, StickerView.class) != null);
        View cell = find(grid, StickerView.class);
        // The reference is read from the tapped cell's holder before the click, to compare with
        // what the peer receives.
        FileReference clicked = ((StickerAdapter.StickerHolder) grid.getChildViewHolder(cell)).getSticker().getImage().getReference();
        cell.performClick();
        eventually(() -> messages(two, Peer.user(3)).size() == 2);
        StickerContent sticker = (StickerContent) messages(two, Peer.user(3)).get(0).getContent();
        FileReference got = sticker.getImage512().getReference();
        // The sent sticker must point at the same server file, and the downloaded bytes must equal
        // what the server stores under that id and access hash.
        assertEquals(clicked.getFileId(), got.getFileId());
        File kept = new File(ServerClient.await(two.messenger().getModuleContext().getFilesModule().download(got)).getPath());
        assertArrayEquals(server.getChats().file(clicked.getFileId(), clicked.getAccessHash()), Files.readAllBytes(kept.toPath()));
        eventually(() -> list.findViewHolderForAdapterPosition(0) instanceof StickerMessageHolder);
        two.close();
    }

    @Test
    public void theStickerGridSkipsAnEmptyPackShowsNoPacksAndHearsChangesAfterAReload() throws Exception {
        // Only the sign-in matters here, so the peer's client is closed at once.
        signInWithPeer(7, 2).close();
        attach(openChat(Peer.user(2)).get(), 4);
        StickerGridView grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), StickerGridView.class);
        // The grid reads from the messenger's shared sticker-pack model, so changing that model is
        // how the test drives the grid.
        ValueModel<List<StickerPack>> packs = Messengers.messenger().getAvailableStickersVM().getStickerPacks();
        eventually(() -> !packs.get().isEmpty());
        List<StickerPack> loaded = packs.get();
        // Reloading before the changes below checks that the grid still hears the model
        // afterwards.
        grid.reloadStickers();
        // an empty pack after a full one, the grid one row high and scrolled to its end
        packs.change(Arrays.asList(loaded.get(0), new StickerPack(99, "Empty", new ArrayList<>())));
        // Scrolling to the last item in a one-row-high layout makes the grid bind near the empty
        // pack.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        layOut(grid);
        // One item beyond the first pack's sticker count is expected after adding a pack with no
        // stickers.
        assertEquals(loaded.get(0).getStickers().size() + 1, grid.getAdapter().getItemCount());
        packs.change(new ArrayList<>());
        layOut(grid);
        // With no packs the adapter has no items at all.
        assertEquals(0, grid.getAdapter().getItemCount());
        // Puts the loaded packs back so the shared messenger's model is left as it was found for
        // later tests.
        packs.change(loaded);
    }

    @Test
    public void aSharedContactListsAndAddsAllItsPhonesAndEmails() throws Exception {
        signInWithPeer(9, 2).close();
        ChatActivity activity = openChat(Peer.user(2)).get();
        ContactView view = new ContactView(activity);
        // Phones and emails that are all empty strings must leave the info line empty.
        view.setContactContent(message(new ContactContent("Ann", null, Arrays.asList("", ""), Collections.singletonList(""))));
        assertEquals("", view.getContactInfo().getText().toString());
        List<String> phones = Arrays.asList("+1", "+2", "+3", "+4");
        Message ann = message(new ContactContent("Ann", null, phones, Arrays.asList("a@x.org", "b@x.org")));
        view.showContactActions(ann);
        // Seven entries for four phones and two emails.
        assertEquals(7, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        // The dialog is opened a second time so that the choice below acts on a fresh list.
        view.showContactActions(ann);
        choose(6); // add to contacts
        // The add action starts an insert intent whose DATA extra holds one ContentValues row per
        // phone and email.
        ArrayList<ContentValues> rows = shadowOf(activity).getNextStartedActivity()
                .getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        // Four phone rows followed by two email rows, so index 5 is the second email.
        assertEquals(6, rows.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(phones.get(i), rows.get(i).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        assertEquals("b@x.org", rows.get(5).getAsString(ContactsContract.CommonDataKinds.Email.ADDRESS));
    }

    @Test
    public void longPressEditsReactsForwardsAndDeletesAndTheOtherSideSeesIt() throws Exception {
        ServerClient two = signInWithPeer(4, 2);
        ChatActivity activity = openChat(Peer.user(2)).get();
        RecyclerView list = activity.findViewById(R.id.messages_list);
        EditText input = activity.findViewById(R.id.compose_text);
        input.setText("first");
        activity.findViewById(R.id.compose_send).performClick();
        // Waiting for SENT makes sure the long press below acts on a message the server has
        // already accepted.
        eventually(() -> messages(two, Peer.user(4)).size() == 1 && list.getAdapter().getItemCount() == 1
                && ((MessagesAdapter) list.getAdapter()).getItem(0).getMessageState() == MessageState.SENT);

        longPress(list, 1); // edit
        // Choosing edit loads the message's text back into the compose box, and the next send
        // replaces it instead of adding a message.
        assertEquals("first", input.getText().toString());
        input.setText("second");
        activity.findViewById(R.id.compose_send).performClick();
        eventually(() -> "second".equals(((TextContent) messages(two, Peer.user(4)).get(0).getContent()).getText()));

        longPress(list, 2); // react, then the first reaction
        choose(0);
        // The reaction must be on the peer's copy and list the signed-in uid 4 among its users.
        eventually(() -> messages(two, Peer.user(4)).get(0).getReactions().size() == 1
                && messages(two, Peer.user(4)).get(0).getReactions().get(0).getUsers().contains(4));

        // A third user writes first so that a second chat exists to forward into.
        ServerClient three = new ServerClient(server, 3);
        three.messenger().getModules().getMessagesModule().sendTextWithMedia(Peer.user(4), "hi", null, null, null);
        eventually(() -> messages(Messengers.messenger().getModuleContext().getMessagesModule(), Peer.user(3)).size() == 1);
        longPress(list, 3); // forward, to the chat picked in ShareActivity: the one with user 3
        // The forward action starts ShareActivity; it is built from that started intent so it
        // receives the message to forward.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView chats = share.findViewById(R.id.chats);
        // Two chats are expected in the list: the ones with users 2 and 3.
        eventually(() -> chats.getChildCount() == 2);
        chats.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the confirm button, which starts the chat with the chosen
        // peer.
        shadowOf(Looper.getMainLooper()).idle();
        // openChat checks that the intent ShareActivity started targets user 3's chat.
        RecyclerView other = openChat(Peer.user(3), shadowOf(share).getNextStartedActivity()).get().findViewById(R.id.messages_list);
        eventually(() -> messages(three, Peer.user(4)).size() == 2);
        Message forwarded = messages(three, Peer.user(4)).get(0);
        // The forwarded message arrives as a forward attachment that wraps the edited text.
        assertTrue(forwarded.getAttachment().isForward());
        assertEquals("second", ((TextContent) forwarded.getAttachment().getMessages().get(0).getContent()).getText());

        eventually(() -> other.getAdapter().getItemCount() == 2);
        // In the chat with user 3, the newest message is the forwarded copy.
        longPress(other, 5); // delete for all: the forwarded copy
        eventually(() -> messages(three, Peer.user(4)).size() == 1 && other.getAdapter().getItemCount() == 1);
        three.close();

        two.messenger().getModules().getMessagesModule().sendTextWithMedia(Peer.user(4), "keep", null, null, null);
        eventually(() -> list.getAdapter().getItemCount() == 2);
        longPress(list, 3); // delete for me (not mine: reply, react, forward, delete for me)
        eventually(() -> list.getAdapter().getItemCount() == 1);
        // Delete for me removes the row locally only; the peer still holds both of its messages.
        assertEquals(2, messages(two, Peer.user(4)).size());
        two.close();
    }

    @Test
    public void aMessageToAPeerTheServerDoesNotKnowEndsInError() throws Exception {
        signInWithPeer(5, 2).close();
        // Uid 999 is one the server does not know, so the send is refused.
        ActivityController<ChatActivity> chat = openChat(Peer.user(999));
        EditText input = chat.get().findViewById(R.id.compose_text);
        input.setText("anyone?");
        chat.get().findViewById(R.id.compose_send).performClick();
        MessagesModule messages = Messengers.messenger().getModuleContext().getMessagesModule();
        // The message must stay in the local store, exactly once, with state ERROR instead of
        // disappearing.
        eventually(() -> {
            List<Message> sent = messages(messages, Peer.user(999));
            return sent.size() == 1 && sent.get(0).getMessageState() == MessageState.ERROR;
        });
    }

    /** Signs the program in as uid (each test its own, as the server lives for the class) and returns peerUid's client. */
    private static ServerClient signInWithPeer(int uid, int peerUid) throws Exception {
        Messenger messenger = Messengers.messenger();
        // The device token must exist before the server can map it to a uid, so the wait comes
        // first.
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(uid);
        // The uid is also stored in preferences under "auth.uid", next to the server-side mapping.
        messenger.getPreferences().putInt("auth.uid", uid);
        return new ServerClient(server, peerUid);
    }

    private static ActivityController<ChatActivity> openChat(Peer peer) {
        return openChat(peer, ConversationIntents.createIntent(peer, false, RuntimeEnvironment.getApplication()));
    }

    private static ActivityController<ChatActivity> openChat(Peer peer, Intent intent) {
        // A missing extra reads as 0, so a wrong or absent chat_peer fails here before the
        // activity is built.
        assertEquals(peer.getUniqueId(), intent.getLongExtra("chat_peer", 0));
        // setup() takes the activity through create, start and resume, so its views exist when the
        // controller is returned.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    /** The attach button, then the kind at index kind. */
    private static void attach(ChatActivity activity, int kind) {
        activity.findViewById(R.id.compose_attach).performClick();
        choose(kind);
    }

    /** A long press on the newest message, then the action at index action. */
    private static void longPress(RecyclerView list, int action) {
        // Position 0 is the newest row, and the long press goes to its main container like a
        // user's would.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_main).performLongClick();
        choose(action);
    }

    private static void choose(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, 0);
        // Idling the main looper runs what the click posted, so the caller sees its effects right
        // away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Message message(AbsContent content) {
        // A message built from fixed values with state SENT, for views that only read its content.
        return new Message(1, 1, 1, null, 2, Peer.user(2), MessageState.SENT, content, null);
    }

    private static void layOut(View view) {
        // Exactly 480 px wide and 1 px high, so the grid lays out as one row.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1);
    }

    /**
     * Depth-first search in child order that checks the root first; returns the first match, or
     * null when the tree holds none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View root, String text) {
        // contentEquals compares characters, so styled text still matches its plain string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (hasText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<Message> messages(ServerClient client, Peer peer) {
        // Reads the peer's messages from that client's own messages module, through the
        // module-based overload.
        return messages(client.messenger().getModules().getMessagesModule(), peer);
    }
}
