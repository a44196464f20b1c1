package im.dlg.sdk.controllers.conversation;

import im.dlg.sdk.ProgramOnServer;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.dlg.core.Messenger;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageState;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.content.TextContent;
import im.dlg.core.messaging.MessagesModule;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.ConversationIntents;
import im.dlg.sdk.util.Messengers;
import im.dlg.ui.elegant.views.MessagesAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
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
        twos.sendTextWithMedia(Peer.user(1), "hi", null, null, null);

        DialogsActivity activity = Robolectric.buildActivity(DialogsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.collection);
        eventually(() -> "hi".equals(rowText(list, R.id.dialog_text)) && "1".equals(rowText(list, R.id.dialog_counter)));
        assertTrue(rowText(list, R.id.dialog_time).length() > 0);

        twos.sendTextWithMedia(Peer.user(1), "again", null, null, null);
        eventually(() -> "again".equals(rowText(list, R.id.dialog_text)) && "2".equals(rowText(list, R.id.dialog_counter)));

        list.getChildAt(0).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Peer.user(2).getUniqueId(), chat.getLongExtra("chat_peer", 0));
        two.close();
    }

    @Test
    public void chatShowsHistorySendsAReplyAndMarksTheOtherSideRead() throws Exception {
        signInAsOne();
        ServerClient two = new ServerClient(server, 2);
        MessagesModule twos = two.messenger().getModules().getMessagesModule();
        twos.sendTextWithMedia(Peer.user(1), "question", null, null, null);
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
        assertEquals("answer", ((TextContent) messages(twos, Peer.user(1)).get(0).getContent()).getText());
        eventually(() -> adapter.getItemCount() == 2 && adapter.getItem(0).getMessageState() == MessageState.SENT);
        // user 2 reads the answer: it shows as read on user 1's screen (child 0 is the newest)
        String read = activity.getString(R.string.message_status_read);
        twos.sendReadState(Peer.user(1), adapter.getItem(0).getDate());
        eventually(() -> read.contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.state)).getText()));
        // a chat left open reads what arrives: close it, as the user does
        screen.pause().stop().destroy();
        two.close();
    }

    private static void signInAsOne() throws Exception {
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(1);
        messenger.getPreferences().putInt("auth.uid", 1);
    }

    private static String rowText(RecyclerView list, int id) {
        View row = list.getChildAt(0);
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }
}
