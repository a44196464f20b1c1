/*
 * Tests the conversation screens with the app's messenger signed in through signInAs, while the
 * other party acts through a ServerClient or a raw gRPC stream. The screens covered are the chat
 * list, a chat, the share picker, typing and the avatar view. Each test sends or prepares data on
 * the other side and builds an activity with Robolectric. It then polls views with eventually
 * until the expected text or state appears. Helpers read the first row's text, every row's text,
 * or the typing events a newly registered device receives. Tests that open a ServerClient close it
 * at their end.
 */
package im.dlg.sdk.controllers.conversation;

import im.dlg.sdk.ProgramOnServer;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.typing.ObsoleteGrpc;
import app.typing.RegistrationGrpc;
import app.typing.RegistrationProto;
import app.typing.TypingProto;

import com.google.protobuf.ByteString;

import im.dlg.core.Messenger;
import im.dlg.core.entity.Avatar;
import im.dlg.core.entity.FileReference;
import im.dlg.core.entity.GroupType;
import im.dlg.core.entity.ImageLocation;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageState;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.content.TextContent;
import im.dlg.core.messaging.MessagesModule;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.ConversationIntents;
import im.dlg.sdk.controllers.ShareActivity;
import im.dlg.sdk.util.Messengers;
import im.dlg.sdk.view.AvatarView;
import im.dlg.ui.elegant.views.MessagesAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;


import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.okhttp.OkHttpChannelBuilder;
import io.grpc.stub.MetadataUtils;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conversation screens from the program's start, signed in as user 1, with user 2 on a
 * client of its own: the chat list and a chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest extends ProgramOnServer {

    @Test
    public void chatListShowsLastMessageTimeAndUnreadCountAndFollowsArrivals() throws Exception {
        signInAsOne();
        ServerClient two = new ServerClient(server, 2);
        MessagesModule twos = two.messenger().getModules().getMessagesModule();
        // Sent before the list screen is built, so the list has to show a message that already
        // exists.
        twos.sendTextWithMedia(Peer.user(1), "hi", null, null, null);

        DialogsActivity activity = Robolectric.buildActivity(DialogsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.collection);
        // rowText returns null while the list has no row, so these checks just fail until the
        // first row appears.
        eventually(() -> "hi".equals(rowText(list, R.id.dialog_text)) && "1".equals(rowText(list, R.id.dialog_counter)));
        // Only checked to be non-empty, since the shown time depends on when the message was sent.
        assertTrue(rowText(list, R.id.dialog_time).length() > 0);

        twos.sendTextWithMedia(Peer.user(1), "again", null, null, null);
        // A second arrival must update the same first row: the text changes and the unread counter
        // goes from 1 to 2.
        eventually(() -> "again".equals(rowText(list, R.id.dialog_text)) && "2".equals(rowText(list, R.id.dialog_counter)));

        list.getChildAt(0).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat peer travels as the long from Peer.getUniqueId; 0 is only the fallback when the
        // extra is missing.
        assertEquals(Peer.user(2).getUniqueId(), chat.getLongExtra("chat_peer", 0));
        two.close();
    }

    @Test
    public void chatShowsHistorySendsAReplyAndMarksTheOtherSideRead() throws Exception {
        signInAsOne();
        ServerClient two = new ServerClient(server, 2);
        MessagesModule twos = two.messenger().getModules().getMessagesModule();
        twos.sendTextWithMedia(Peer.user(1), "question", null, null, null);
        // Waiting for SENT ensures the question is on the server before the chat screen loads its
        // history.
        eventually(() -> messages(twos, Peer.user(1)).size() == 1
                && messages(twos, Peer.user(1)).get(0).getMessageState() == MessageState.SENT);

        Intent intent = ConversationIntents.createIntent(Peer.user(2), false, RuntimeEnvironment.getApplication());
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity activity = screen.get();
        RecyclerView list = activity.findViewById(R.id.messages_list);
        eventually(() -> list.getAdapter().getItemCount() == 1);
        MessagesAdapter adapter = (MessagesAdapter) list.getAdapter();
        assertEquals("question", ((TextContent) adapter.getItem(0).getContent()).getText());
        // shown, so read: the read state reaches user 2
        long asked = adapter.getItem(0).getDate();
        eventually(() -> twos.getChatState(Peer.user(1)).getReadDate().get() >= asked);

        EditText input = activity.findViewById(R.id.compose_text);
        input.setText("answer");
        activity.findViewById(R.id.compose_send).performClick();
        eventually(() -> messages(twos, Peer.user(1)).size() == 2);
        // Index 0 is the newest message, here the answer just sent.
        assertEquals("answer", ((TextContent) messages(twos, Peer.user(1)).get(0).getContent()).getText());
        eventually(() -> adapter.getItemCount() == 2 && adapter.getItem(0).getMessageState() == MessageState.SENT);
        // user 2 reads the answer: it shows as read on user 1's screen (child 0 is the newest)
        String read = activity.getString(R.string.message_status_read);
        // Marks everything up to the answer's date as read on user 2's side.
        twos.sendReadState(Peer.user(1), adapter.getItem(0).getDate());
        // The state view of child 0, the newest row, must switch to the read text.
        eventually(() -> read.contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.state)).getText()));
        // a chat left open reads what arrives: close it, as the user does
        screen.pause().stop().destroy();
        two.close();
    }

    @Test
    public void chatsShowTheirNamesInTheListANotificationAndTheSharePicker() throws Exception {
        // Fresh accounts give the private chat and the group distinct names to look for.
        int mia = server.getAuth().addAccount(79200000001L, null, null, null, "Mia").uid;
        int zoe = server.getAuth().addAccount(79200000002L, null, null, null, "Zoe").uid;
        signInAs(mia);
        ServerClient zoes = new ServerClient(server, zoe);
        // await blocks until the group exists and yields its id; mia is its only invited member.
        int club = ServerClient.await(zoes.messenger().createGroup("Book club", GroupType.GROUP, Arrays.asList(mia)));
        MessagesModule messages = zoes.messenger().getModules().getMessagesModule();
        messages.sendTextWithMedia(Peer.user(mia), "hi", null, null, null);
        messages.sendTextWithMedia(Peer.group(club), "welcome", null, null, null);
        // The private chat is titled with the other user's name and the group with its title, on
        // every surface checked.
        List<String> names = Arrays.asList("Zoe", "Book club");

        DialogsActivity activity = Robolectric.buildActivity(DialogsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.collection);
        eventually(() -> texts(list, R.id.dialog_title).containsAll(names));
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        eventually(() -> {
            List<String> titles = new ArrayList<>();
            // String.valueOf turns a missing title into "null" instead of throwing, so such a
            // notification just does not match.
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
            }
            return titles.containsAll(names);
        });

        // A plain-text ACTION_SEND intent is what opens ShareActivity's chat picker.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look");
        RecyclerView chats = Robolectric.buildActivity(ShareActivity.class, share).setup().get().findViewById(R.id.chats);
        eventually(() -> texts(chats, R.id.title).containsAll(names));
        zoes.close();
    }

    @Test
    public void typingInAChatReachesTheOtherSide() throws Exception {
        // The event stream is opened before the chat screen exists, so the typing event cannot
        // arrive before anything listens.
        List<TypingProto.TypingEvent> events = weakEventsOf(2);
        signInAsOne();
        Intent intent = ConversationIntents.createIntent(Peer.user(2), false, RuntimeEnvironment.getApplication());
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ((EditText) screen.get().findViewById(R.id.compose_text)).setText("wri");
        // The list is filled from gRPC callbacks while this thread reads it, which is why
        // weakEventsOf uses a CopyOnWriteArrayList.
        eventually(() -> events.stream().anyMatch(e -> e.hasTyping() && e.getTyping().getUserId() == 1));
        screen.pause().stop().destroy();
    }

    /** The events of the weak stream of a new device of uid, as the server sends them. */
    private static List<TypingProto.TypingEvent> weakEventsOf(int uid) throws Exception {
        ManagedChannel channel = OkHttpChannelBuilder.forAddress("127.0.0.1", server.getPort()).usePlaintext().build();
        String token = RegistrationGrpc.newFutureStub(channel).registerDevice(RegistrationProto.RegisterDeviceRequest
                .newBuilder().setClientPk(ByteString.copyFrom(new byte[32])).build()).get(5, TimeUnit.SECONDS).getToken();
        // This mapping is what makes the stream carry events meant for uid.
        server.getState().device(token).setUid(uid);
        Metadata header = new Metadata();
        header.put(Metadata.Key.of("x-auth-ticket", Metadata.ASCII_STRING_MARSHALLER), token);
        List<TypingProto.TypingEvent> events = new CopyOnWriteArrayList<>();
        MetadataUtils.attachHeaders(ObsoleteGrpc.newStub(channel), header).weakUpdates(new StreamObserver<TypingProto.TypingEvent>() {
            public void onNext(TypingProto.TypingEvent value) {
                events.add(value);
            }

            public void onError(Throwable t) {
            }

            public void onCompleted() {
            }
        });
        return events;
    }

    /**
     * Checks that a recycled avatar view keeps its new placeholder when a download started for its
     * earlier photo finishes later.
     */
    @Test
    public void aRowAvatarReboundToAnItemWithoutPhotoKeepsItsPlaceholder() throws Exception {
        signInAsOne();
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Uploads the PNG through the messenger's files module and blocks until a FileReference
        // comes back.
        FileReference file = ServerClient.await(Messengers.messenger().getModuleContext().getFilesModule().upload(7L, png.getPath(), "photo.png", null));
        // The 8 by 8 size matches the bitmap written above.
        Avatar photo = new Avatar(new ImageLocation(file, 8, 8), null);
        AvatarView recycled = avatarView();
        recycled.setImage(photo, null);
        ColorDrawable placeholder = new ColorDrawable(Color.BLUE);
        // Rebinding with no avatar must win over the download still running for the photo.
        recycled.setImage(null, placeholder); // rebound while the photo downloads
        AvatarView other = avatarView();
        other.setImage(photo, null);
        // A second view loading the same photo shows when the download has finished.
        eventually(() -> other.getDrawable() instanceof RoundedBitmapDrawable);
        // Runs any callbacks the finished download queued on the main thread before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(placeholder, recycled.getDrawable());
    }

    /**
     * Builds an avatar view measured and laid out at 40 by 40 pixels, giving it the non-zero size
     * a row's avatar would have.
     */
    private static AvatarView avatarView() {
        AvatarView view = new AvatarView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);
        return view;
    }

    private static void signInAsOne() throws Exception {
        signInAs(1);
    }

    /**
     * Binds the app's messenger to uid: wait for its device token, map that device to uid on the
     * server, then store uid under "auth.uid".
     */
    private static void signInAs(int uid) throws Exception {
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(uid);
        messenger.getPreferences().putInt("auth.uid", uid);
    }

    /**
     * Collects the text of the view with id from every laid-out row, in child order; a row without
     * that view makes it throw.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            res.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return res;
    }

    /**
     * Looks only at child 0 and gives null when the list has no rows yet.
     */
    private static String rowText(RecyclerView list, int id) {
        View row = list.getChildAt(0);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}
