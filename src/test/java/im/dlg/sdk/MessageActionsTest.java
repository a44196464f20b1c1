/*
 * Runs message actions that start outside the chat screen, with this device signed in as user 1
 * and a separate ServerClient acting as user 2. The notification test starts ReplyIntentService
 * directly with the intents a notification would send, then waits for user 2's side to see the
 * read mark and the reply. The screenshot test opens the chat, inserts a screenshot-like row into
 * a fake media store provider and waits for a Screenshot event among the device's events on the
 * server.
 */
package im.dlg.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.RemoteInput;
import android.util.DisplayMetrics;

import im.dlg.core.Messenger;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.content.TextContent;
import im.dlg.core.messaging.MessagesModule;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.sdk.controllers.ConversationIntents;
import im.dlg.sdk.controllers.conversation.ChatActivity;
import im.dlg.sdk.notifications.ReplyIntentService;
import im.dlg.sdk.util.Messengers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Message jobs outside the chat screen, from the program's start signed in as user 1 with user 2
 * on a client of its own: the notification's reply and mark-read actions, and screenshot reports.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest extends ProgramOnServer {

    @Test
    public void notificationActionsMarkTheChatReadAndSendTheReply() throws Exception {
        Messenger messenger = signInAsOne();
        ServerClient two = new ServerClient(server, 2);
        MessagesModule twos = two.messenger().getModules().getMessagesModule();
        twos.sendTextWithMedia(Peer.user(1), "question", null, null, null);
        // User 1's dialog with user 2 is keyed by user 2's peer unique id, and this is also the
        // peerId the service's intents carry.
        long chat = Peer.user(2).getUniqueId();
        eventually(() -> messenger.getModuleContext().getMessagesModule().getDialogs().getValue(chat) != null);
        // The dialog's date is the time of the question; the read mark must reach it.
        long asked = messenger.getModuleContext().getMessagesModule().getDialogs().getValue(chat).getDate();
        // Precondition: before the mark-read action, user 2 sees user 1's read date as earlier
        // than the question, so the later wait proves that the action moved it.
        assertTrue(twos.getChatState(Peer.user(1)).getReadDate().get() < asked);

        Intent markRead = new Intent(RuntimeEnvironment.getApplication(), ReplyIntentService.class)
                .setAction(ReplyIntentService.MARK_READ).putExtra("peerId", chat);
        // Each command gets its own start id (1 here, 2 for the reply), as the system gives for
        // separate commands.
        Robolectric.buildService(ReplyIntentService.class, markRead).create().startCommand(0, 1);
        eventually(() -> twos.getChatState(Peer.user(1)).getReadDate().get() >= asked);

        Intent reply = new Intent(RuntimeEnvironment.getApplication(), ReplyIntentService.class)
                .setAction(ReplyIntentService.REPLY).putExtra("peerId", chat);
        Bundle typed = new Bundle();
        typed.putString("notify_reply", "answer");
        // Puts the typed text into the intent under the "notify_reply" key, as the system does
        // when the user replies from the notification.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("notify_reply").build()}, reply, typed);
        Robolectric.buildService(ReplyIntentService.class, reply).create().startCommand(0, 2);
        // Two messages: the question and the reply. The list is newest first, so index 0 is the
        // reply.
        eventually(() -> messages(twos, Peer.user(1)).size() == 2);
        assertEquals("answer", ((TextContent) messages(twos, Peer.user(1)).get(0).getContent()).getText());
        two.close();
    }

    @Test
    public void screenshotInAnOpenChatIsReportedToTheServer() throws Exception {
        Messenger messenger = signInAsOne();
        // Registers the fake image table under the media store authority, so the insert below and
        // the program's queries both reach it.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        Intent intent = ConversationIntents.createIntent(Peer.user(2), false, RuntimeEnvironment.getApplication());
        // setup() takes the chat screen through create, start and resume, so it is the open screen
        // when the image appears.
        ActivityController<ChatActivity> screen = Robolectric.buildActivity(ChatActivity.class, intent).setup();

        // The row describes an image the size of the display in a Screenshots folder, with a fixed
        // DATE_TAKEN that the assertion looks for in the report.
        DisplayMetrics screenSize = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        ContentValues shot = new ContentValues();
        shot.put(MediaStore.Images.Media.DATA, "/sdcard/Pictures/Screenshots/Screenshot_1.png");
        shot.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_1.png");
        shot.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Screenshots");
        shot.put(MediaStore.Images.Media.DATE_TAKEN, 1700000000123L);
        shot.put(MediaStore.Images.Media.TITLE, "Screenshot_1");
        shot.put(MediaStore.Images.Media.WIDTH, screenSize.widthPixels);
        shot.put(MediaStore.Images.Media.HEIGHT, screenSize.heightPixels);
        // The insert goes through the content resolver, so the provider's notifyChange reaches any
        // observer the open chat registered on this URI.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot);

        // The event list of the device that holds this messenger's token; the same list object is
        // read again on each poll.
        List<String[]> events = server.getState().device(messenger.getModuleContext().getToken()).getEvents();
        eventually(() -> screenshotEvent(events) != null);
        String value = screenshotEvent(events);
        // The event value must name peer 2 (the open chat) and carry DATE_TAKEN as its timestamp;
        // the value itself is the failure message.
        assertTrue(value, value.contains("\"peer\":2") && value.contains("\"timestamp\":1700000000123"));
        screen.pause().stop().destroy();
    }

    /**
     * The media store's image table as the device keeps it: an inserted image notifies the
     * table's observers; a query gives the newest image's asked columns.
     */
    public static class Images extends ContentProvider {

        /**
         * Rows in insertion order, so the last row is the newest.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the asked ones; with no rows inserted it is
            // returned empty.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!rows.isEmpty()) {
                // Only the newest row is returned, whatever the selection or order. A projected
                // column that the row lacks comes back as null.
                ContentValues newest = rows.get(rows.size() - 1);
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = newest.get(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // notifyChange on the inserted URI fires the content observers registered for it, as
            // the device's media store does.
            getContext().getContentResolver().notifyChange(uri, null);
            // The returned URI ends with the row's 1-based position: the first insert gives the
            // content URI plus "/1".
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public String getType(Uri uri) {
            // Type, delete and update play no part in these tests; they report nothing and change
            // nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String screenshotEvent(List<String[]> events) {
        // Scans a copy taken while holding the list's own lock, and returns the value of the first
        // Screenshot event, or null.
        synchronized (events) {
            for (String[] event : new ArrayList<>(events)) {
                if ("Screenshot".equals(event[0])) {
                    return event[1];
                }
            }
        }
        return null;
    }

    /**
     * Waits for the messenger's token, binds that device to uid 1 on the server, and stores
     * auth.uid 1 locally, so both sides treat the device as user 1.
     */
    private static Messenger signInAsOne() throws Exception {
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(1);
        messenger.getPreferences().putInt("auth.uid", 1);
        return messenger;
    }
}
