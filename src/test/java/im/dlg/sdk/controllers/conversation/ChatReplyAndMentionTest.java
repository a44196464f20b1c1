/*
 * Drives a reply with a mention through the chat screen against the in-process server and checks
 * both ends. Two accounts are registered and the app's messenger is bound to the first. A second
 * ServerClient sends a question, which the screen then shows. The test long-presses the avatar to
 * mention the sender, long-presses the bubble and picks the first dialog entry to reply, then
 * sends text. An adapter observer catches the PENDING state on the way to SENT. The messages
 * helper reads the other client's history synchronously, so both sides can be polled with
 * eventually.
 */
package im.dlg.sdk.controllers.conversation;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import im.dlg.core.Messenger;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageState;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.content.TextContent;
import im.dlg.core.messaging.MessagesModule;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.sdk.ProgramOnServer;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.ConversationIntents;
import im.dlg.sdk.util.Messengers;
import im.dlg.ui.elegant.views.MessagesAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the program's start, signed in: a reply (long press, reply) that mentions the other user
 * (long press on the sender's avatar) shows pending, then sent, and user 2 gets it with both.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatReplyAndMentionTest extends ProgramOnServer {

    @Test
    public void replyWithAMentionGoesPendingThenSentAndReachesTheOtherSide() throws Exception {
        int me = server.getAuth().addAccount(79000000011L, null, null, null, "Me").uid;
        int ann = server.getAuth().addAccount(79000000012L, null, null, null, "Ann").uid;
        server.getPeople().setNick(ann, "ann");
        Messenger messenger = Messengers.messenger();
        // The token exists only once the messenger has registered its device, so this wait must
        // come before the server maps that device to me.
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(me);
        // Together with the server-side device mapping, this stored uid gives the app its
        // signed-in user.
        messenger.getPreferences().putInt("auth.uid", me);
        ServerClient two = new ServerClient(server, ann);
        MessagesModule twos = two.messenger().getModules().getMessagesModule();
        twos.sendTextWithMedia(Peer.user(me), "question", null, null, null);
        // Waiting for SENT means the rid read next belongs to the delivered question.
        eventually(() -> messages(twos, me).size() == 1 && messages(twos, me).get(0).getMessageState() == MessageState.SENT);
        // Kept to check later that the reply's attachment points at this exact message.
        long asked = messages(twos, me).get(0).getRid();

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class,
                ConversationIntents.createIntent(Peer.user(ann), false, RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = activity.findViewById(R.id.messages_list);
        MessagesAdapter adapter = (MessagesAdapter) list.getAdapter();
        // The row's view holder must exist before its avatar and bubble can be long-pressed.
        eventually(() -> adapter.getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        // The nick must have arrived first, or the mention inserted by the avatar long press could
        // lack the "ann" expected in "@ann see above".
        eventually(() -> messenger.getUser(ann) != null && "ann".equals(messenger.getUser(ann).getNick().get()));
        // The avatar long press comes first so the mention is in the input before the reply
        // starts.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.avatar).performLongClick();
        // This opens the message's action dialog; item 0 is clicked as the reply entry.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.container_main).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Runs the main-thread work queued by the dialog click before the input is read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = activity.findViewById(R.id.compose_text);
        // Appends rather than replaces, so the mention already in the field stays and the text
        // becomes "@ann see above".
        input.append("see above");
        List<MessageState> seen = new ArrayList<>();
        // Records item 0's state on every adapter change, because the PENDING state may pass
        // between two polls of eventually.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                seen.add(adapter.getItem(0).getMessageState());
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                onChanged();
            }
        });
        activity.findViewById(R.id.compose_send).performClick();
        // Item 0 is the newest row, so with two items it is the reply.
        eventually(() -> adapter.getItemCount() == 2 && adapter.getItem(0).getMessageState() == MessageState.SENT);
        assertTrue(seen.toString(), seen.contains(MessageState.PENDING));

        eventually(() -> messages(twos, me).size() == 2);
        Message got = messages(twos, me).get(0);
        assertEquals("@ann see above", ((TextContent) got.getContent()).getText());
        // The reply's first attached message must be the question sent at the start.
        assertEquals(asked, got.getAttachment().getMessages().get(0).getRid());
        two.close();
    }

    /**
     * Loads up to 1000 messages of the chat with peer from the module and blocks until the
     * callback delivers them. The list is copied before it completes the future. A timeout of 5
     * seconds or any failure is rethrown as an AssertionError.
     */
    private static List<Message> messages(MessagesModule module, int peer) {
        CompletableFuture<List<Message>> f = new CompletableFuture<>();
        module.getChatSubject(Peer.user(peer)).loadFirst(1000, (items, top, bottom) -> f.complete(new ArrayList<>(items)));
        try {
            return f.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
