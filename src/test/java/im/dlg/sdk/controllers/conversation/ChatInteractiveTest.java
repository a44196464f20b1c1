/*
 * Tests a chat's interactive parts for the program signed in as user 1: bot buttons and dropdowns,
 * code and location previews, paging, and the message notification. Most tests use signInWithTwo,
 * which binds this device to user 1 and opens a ServerClient for user 2, whose send calls write to
 * user 1. openChat builds a ChatActivity for a peer and keeps its controller in chats. closeChats
 * destroys every kept chat after the test and unbinds this device from its user. row scrolls to
 * and returns a message's bound row, child searches view trees, pressed reads the actions the
 * server recorded, and stored reads what user 1's messages module keeps.
 */
package im.dlg.sdk.controllers.conversation;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.widget.spinner.DropdownSpinner;

import im.dlg.core.Messenger;
import im.dlg.core.api.Action;
import im.dlg.core.api.ButtonWidget;
import im.dlg.core.api.DropdownWidget;
import im.dlg.core.api.Mention;
import im.dlg.core.entity.FileLocation;
import im.dlg.core.entity.MediaItem;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageState;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.content.AbsContent;
import im.dlg.core.entity.content.LocationContent;
import im.dlg.core.entity.content.TextContent;
import im.dlg.core.messaging.MessagesModule;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.sdk.ProgramOnServer;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.ConversationIntents;
import im.dlg.sdk.controllers.preview.CodePreviewActivity;
import im.dlg.sdk.controllers.preview.LocationPreviewActivity;
import im.dlg.sdk.notifications.ReplyIntentService;
import im.dlg.sdk.util.Messengers;
import im.dlg.sdk.view.DividerView;
import im.dlg.sdk.view.ForwardReplyView;
import im.dlg.sdk.view.InteractiveActionsView;
import im.dlg.ui.elegant.views.MessagesAdapter;
import im.dlg.ui.elegant.views.messages.BaseMessageHolder;
import im.dlg.ui.elegant.views.messages.LinkPreviewMessageHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chat's interactive parts from the program's start, signed in as user 1 with user 2 on a client
 * of its own: bot actions, code and location previews, paging, the message notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInteractiveTest extends ProgramOnServer {

    /**
     * One list per test instance: every chat openChat built in this test, torn down by closeChats.
     */
    private final List<ActivityController<ChatActivity>> chats = new ArrayList<>();

    /**
     * A chat left open reads what arrives: close it, as the user does; and sign this run's device
     * out, so it stores nothing of the next test's messages.
     */
    @After
    public void closeChats() {
        for (ActivityController<ChatActivity> chat : chats) {
            // Pause, stop, destroy, in the order the lifecycle needs.
            chat.pause().stop().destroy();
        }
        String token = Messengers.messenger().getModuleContext().getToken();
        // A device that never got a token has nothing to sign out.
        if (token != null) {
            server.getState().device(token).setUid(0);
        }
    }

    @Test
    public void botButtonAndDropdownSendTheirActions() throws Exception {
        ServerClient two = signInWithTwo();
        // One media item whose mention holds two actions: an Approve button with value yes, and a
        // Size dropdown with values s and l.
        Action button = new Action("approve", null, new ButtonWidget("Approve", "yes"), null);
        Action size = new Action("size", null, new DropdownWidget("Size", Arrays.asList(
                new DropdownWidget.Option("Small", "s"), new DropdownWidget.Option("Large", "l"))), null);
        MediaItem item = new MediaItem(null, null, Collections.singletonList(new Mention(Arrays.asList(button, size))));
        send(two, new TextContent("pick", Collections.singletonList(item)));

        View row = row(openChat(), m -> "pick".equals(text(m)));
        Button approve = child(row, Button.class);
        // The click disables the button until the server's answer arrives.
        approve.performClick();
        assertFalse(approve.isEnabled());
        // enabled again once the server confirms the action, by the answer that comes on the main thread
        eventually(() -> pressed("approve", "yes") && approve.isEnabled());
        InteractiveActionsView actions = child(row, InteractiveActionsView.class);
        Thread[] answeredOn = new Thread[1];
        // Sending the action again by hand records the thread its answer runs on, which must be
        // the main thread.
        actions.sendAction(actions.getMessage(), "approve", "yes").then(r -> answeredOn[0] = Thread.currentThread());
        eventually(() -> answeredOn[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), answeredOn[0]);
        // The dropdown opens as a list popup; the item at position 1 is Large, so the server must
        // record value l.
        child(row, DropdownSpinner.class).performClick();
        ListView options = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        options.performItemClick(null, 1, 1);
        eventually(() -> pressed("size", "l"));
        two.close();
    }

    @Test
    public void aRowWithAMediaFileIsBoundAgainAfterAChangeAndAfterItsRecycling() throws Exception {
        ServerClient two = signInWithTwo();
        ChatActivity chat = openChat();
        MessagesAdapter adapter = (MessagesAdapter) ((RecyclerView) chat.findViewById(R.id.messages_list)).getAdapter();
        // A media item with a file location; the message goes straight into the adapter, dated a
        // minute ahead of now.
        MediaItem tune = new MediaItem(null, new FileLocation(1, 1), Collections.emptyList());
        long date = System.currentTimeMillis() + 60_000;
        adapter.addMessage(new Message(777, date, date, null, 2, Peer.user(2), MessageState.SENT,
                new TextContent("tune", Collections.singletonList(tune)), null));
        View row = row(chat, m -> "tune".equals(text(m)));
        BaseMessageHolder holder = (BaseMessageHolder) ((RecyclerView) chat.findViewById(R.id.messages_list)).getChildViewHolder(row);
        // A message with a media file is bound by LinkPreviewMessageHolder.
        assertTrue(holder instanceof LinkPreviewMessageHolder);
        int at = holder.getAdapterPosition();
        // Binding again at the same position, recycling, then binding once more must all pass
        // without error.
        adapter.onBindViewHolder(holder, at);
        adapter.onViewRecycled(holder);
        adapter.onBindViewHolder(holder, at);
        two.close();
    }

    @Test
    public void aCancelledConfirmationLeavesTheButtonUsableAndNoMentionsLeaveNoButtons() throws Exception {
        signInAsOne();
        // Standalone view; the wipe action asks for confirmation before it is sent.
        InteractiveActionsView actions = new InteractiveActionsView(openChat());
        Message message = new Message(1, 1, 1, null, 2, Peer.user(2), null, TextContent.fromText("wipe?"), null);
        Action wipe = new Action("wipe", null, new ButtonWidget("Wipe", "w"), new Action.Confirm());
        actions.bindActions(message, Collections.singletonList(new Mention(Collections.singletonList(wipe))));
        Button button = child(actions, Button.class);
        button.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isEnabled());
        // Binding with no mentions removes every child, and the earlier buttons with them.
        actions.bindActions(message, null);
        assertEquals(0, actions.getChildCount());
    }

    @Test
    public void repliesAfterAGroupForwardShowNoGroupAndHaveDividersBetweenThem() throws Exception {
        signInAsOne();
        ForwardReplyView view = new ForwardReplyView(openChat());
        Message first = new Message(1, 1, 1, null, 2, Peer.user(2), null, TextContent.fromText("first"), null);
        Message second = new Message(2, 2, 2, null, 2, Peer.user(2), null, TextContent.fromText("second"), null);
        // A group forward first, then a list of two replies; the list must replace it, giving
        // reply, divider, reply.
        view.setAttach(new Message.AttachmentState.PeerAttachment(Peer.group(5), Collections.singletonList(first)));
        view.setAttach(new Message.AttachmentState.ListAttachment(Arrays.asList(first, second)));
        assertEquals(3, view.getChildCount());
        assertTrue(view.getChildAt(1) instanceof DividerView);
        assertEquals(View.GONE, view.getChildAt(0).findViewById(R.id.reply_group).getVisibility());
    }

    @Test
    public void codeBlockAndLocationOpenTheirPreviews() throws Exception {
        ServerClient two = signInWithTwo();
        // The text between triple backticks becomes a clickable span that opens the code preview
        // with the code alone.
        send(two, TextContent.fromText("see ```val x = 1```"));
        send(two, new LocationContent(55.75, 37.62));
        ChatActivity chat = openChat();

        TextView code = child(row(chat, m -> text(m).startsWith("see")), TextView.class, v -> v.getText() instanceof Spanned
                && ((Spanned) v.getText()).getSpans(0, v.getText().length(), ClickableSpan.class).length > 0);
        ((Spanned) code.getText()).getSpans(0, code.getText().length(), ClickableSpan.class)[0].onClick(code);
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CodePreviewActivity codeScreen = Robolectric.buildActivity(CodePreviewActivity.class, preview).setup().get();
        assertEquals("val x = 1", child(codeScreen.getWindow().getDecorView(), TextView.class).getText().toString());

        // A location row's container starts an intent that the package manager must resolve to
        // LocationPreviewActivity.
        row(chat, m -> m.getContent() instanceof LocationContent).findViewById(R.id.container_main).performClick();
        Intent location = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LocationPreviewActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(location, 0).activityInfo.name);
        LocationPreviewActivity place = Robolectric.buildActivity(LocationPreviewActivity.class, location).setup().get();
        assertTrue(((TextView) place.findViewById(R.id.location_coordinates)).getText().toString().contains("55.75"));
        two.close();
    }

    @Test
    public void aLongChatShowsItsLatestPageAndLoadsEarlierOnScroll() throws Exception {
        // user 7 (in no other chat of the tests) writes to user 1, who has an account elsewhere
        // (a device without stream) and signs in here later
        server.getState().register(new byte[32], 0, "", "").setUid(1);
        // User 7 sends 60 texts, page 0 to page 59; the wait ends once the server's chat shows all
        // 60 to user 1.
        ServerClient seven = new ServerClient(server, 7);
        for (int i = 0; i < 60; i++) {
            seven.messenger().getModules().getMessagesModule().sendContent(Peer.user(1), TextContent.fromText("page " + i), null, null);
        }
        eventually(() -> {
            synchronized (server.getState()) { // the server's requests change the chat under this lock
                return server.getChats().privateDialog(1, 7).visibleTo(1).size() == 60;
            }
        });
        signInAsOne();
        RecyclerView list = openChat(Peer.user(7)).findViewById(R.id.messages_list);
        MessagesAdapter adapter = (MessagesAdapter) list.getAdapter();
        // The newest message is item 0, and page 0 is not loaded with the first page.
        eventually(() -> adapter.getItemCount() > 0 && "page 59".equals(text(adapter.getItem(0))));
        assertFalse(shown(adapter, "page 0"));

        // Each round scrolls to the last item; binding there loads an earlier page, until page 0
        // is in the adapter.
        eventually(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return shown(adapter, "page 0");
        });
        seven.close();
    }

    @Test
    public void aMessageToAChatNotOnScreenIsNotifiedWithReplyAndMarkRead() throws Exception {
        ServerClient two = signInWithTwo();
        send(two, TextContent.fromText("ping"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // the chat has one notification: it ends with ping (an earlier message may be notified first)
        eventually(() -> shadowOf(manager).getAllNotifications().size() == 1 && "ping".equals(String.valueOf(
                shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        // Two actions: reply first, then mark read.
        assertEquals(2, n.actions.length);
        // The reply intent goes to ReplyIntentService with user 2's peer id, and its remote
        // input's key is notify_reply.
        Intent reply = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(ReplyIntentService.REPLY, reply.getAction());
        assertEquals(Peer.user(2).getUniqueId(), reply.getLongExtra("peerId", 0));
        assertEquals("notify_reply", n.actions[0].getRemoteInputs()[0].getResultKey());
        assertEquals(ReplyIntentService.MARK_READ, shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
        two.close();
    }

    @Test
    public void aChatLongerThanItsFirstScreenShowsItsOlderStoredMessagesOnScroll() throws Exception {
        ServerClient two = signInWithTwo();
        // 110 messages; the wait ends once user 1's module stores both the first and the last.
        for (int i = 0; i < 110; i++) {
            send(two, TextContent.fromText("more " + i));
        }
        MessagesModule ones = Messengers.messenger().getModules().getMessagesModule();
        eventually(() -> stored(ones).contains("more 0") && stored(ones).contains("more 109"));

        RecyclerView list = openChat().findViewById(R.id.messages_list);
        MessagesAdapter adapter = (MessagesAdapter) list.getAdapter();
        // the loaded pages go into the list on the main thread only, where the list lays out its rows
        List<Thread> changedOn = new CopyOnWriteArrayList<>();
        // Records the thread of each insert and change to check after the scroll.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                changedOn.add(Thread.currentThread());
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changedOn.add(Thread.currentThread());
            }
        });
        eventually(() -> shown(adapter, "more 109"));
        // the rows bound at the end of what is shown load the older stored messages
        eventually(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return shown(adapter, "more 0");
        });
        // Every recorded change must have come on the main thread.
        for (Thread thread : changedOn) {
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
        two.close();
    }

    private static ServerClient signInWithTwo() throws Exception {
        // User 1 signs in first, then user 2's client is opened.
        signInAsOne();
        return new ServerClient(server, 2);
    }

    private static void signInAsOne() throws Exception {
        Messenger messenger = Messengers.messenger();
        // The token comes from the messenger's own registration; the server binds it to uid 1, and
        // the preferences store the same uid.
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(1);
        messenger.getPreferences().putInt("auth.uid", 1);
    }

    private static void send(ServerClient from, AbsContent content) {
        // All sends go to user 1, with no further arguments.
        from.messenger().getModules().getMessagesModule().sendContent(Peer.user(1), content, null, null);
    }

    private ChatActivity openChat() {
        return openChat(Peer.user(2));
    }

    private ChatActivity openChat(Peer peer) {
        Intent intent = ConversationIntents.createIntent(peer, false, RuntimeEnvironment.getApplication());
        // Kept so closeChats destroys it; the activity is returned already set up.
        chats.add(Robolectric.buildActivity(ChatActivity.class, intent).setup());
        return chats.get(chats.size() - 1).get();
    }

    private static String text(Message m) {
        // Any content other than text reads as "", so predicates and comparisons never meet null
        // content.
        return m.getContent() instanceof TextContent ? ((TextContent) m.getContent()).getText() : "";
    }

    private static List<String> stored(MessagesModule module) {
        CompletableFuture<List<String>> texts = new CompletableFuture<>();
        // Loads up to 1000 of user 2's chat messages, more than any test sends, and completes the
        // future from the callback.
        module.getChatSubject(Peer.user(2)).loadFirst(1000, (items, top, bottom) -> {
            List<String> found = new ArrayList<>();
            for (Message m : items) {
                found.add(text(m));
            }
            texts.complete(found);
        });
        // A load that fails or takes over 5 s fails the test with an AssertionError.
        try {
            return texts.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Scans the adapter's items, loaded or not laid out, not the rows on screen.
     */
    private static boolean shown(MessagesAdapter adapter, String text) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (text.equals(text(adapter.getItem(i)))) {
                return true;
            }
        }
        return false;
    }

    private static boolean pressed(String action, String value) {
        List<String[]> actions = server.getChats().getActions();
        // The server's list is read under its own lock; a match needs the first field "1" and the
        // action and value in the third and fourth fields.
        synchronized (actions) {
            for (String[] a : actions) {
                if (a[0].equals("1") && a[2].equals(action) && a[3].equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The row of the first message that matches, scrolled to and bound. */
    private static View row(ChatActivity chat, Predicate<Message> which) throws InterruptedException {
        RecyclerView list = chat.findViewById(R.id.messages_list);
        MessagesAdapter adapter = (MessagesAdapter) list.getAdapter();
        View[] found = new View[1];
        // Only the first matching item counts; with no holder at its position, it is scrolled to
        // and false is returned, so eventually idles the looper to lay it out and checks again.
        eventually(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (which.test(adapter.getItem(i))) {
                    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                    if (holder == null) {
                        list.scrollToPosition(i);
                        return false;
                    }
                    found[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static <T extends View> T child(View root, Class<T> type) {
        return child(root, type, v -> true);
    }

    /**
     * Depth-first, the root before its children: the first view of the type that the predicate
     * accepts, or null.
     */
    private static <T extends View> T child(View root, Class<T> type, Predicate<T> which) {
        if (type.isInstance(root) && which.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = child(((ViewGroup) root).getChildAt(i), type, which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
