package im.dlg.sdk.controllers;

import im.dlg.sdk.ProgramOnServer;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import im.dlg.core.Messenger;
import im.dlg.core.entity.Peer;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text shared into the app from another app: the chat picked in ShareActivity opens with it and
 * sends it to the other side.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest extends ProgramOnServer {

    @Test
    public void sharedTextGoesToThePickedChat() throws Exception {
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(1);
        messenger.getPreferences().putInt("auth.uid", 1);
        ServerClient two = new ServerClient(server, 2);
        two.messenger().getModules().getMessagesModule().sendTextWithMedia(Peer.user(1), "hello", null, null, null);
        eventually(() -> messenger.getModuleContext().getMessagesModule().getDialogs().getValue(Peer.user(2).getUniqueId()) != null);

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "look at this");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        RecyclerView chats = activity.findViewById(R.id.chats);
        eventually(() -> chats.getChildCount() == 1);
        chats.getChildAt(0).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        MessagesModule twos = two.messenger().getModules().getMessagesModule();
        AtomicReference<String> last = new AtomicReference<>();
        eventually(() -> {
            twos.getChatSubject(Peer.user(1)).loadFirst(1, (items, top, bottom) -> last.set(
                    items.isEmpty() ? null : ((TextContent) items.get(0).getContent()).getText()));
            return "look at this".equals(last.get());
        });
        two.close();
    }
}
