/*
 * Signs in as Me and opens Eve's profile through DialogSDK.openProfile from a bare host activity.
 * It checks that the screen shows Eve's display name and her nick with a leading @. It then checks
 * that the message button asks for ChatActivity with Eve's peer id in chat_peer. Each screen is
 * built by hand from the Intent the previous one recorded.
 */
package im.dlg.sdk.controllers.profile;

import im.dlg.sdk.ProgramOnServer;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import im.dlg.core.Messenger;
import im.dlg.core.entity.Peer;
import im.dlg.sdk.DialogSDK;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.conversation.ChatActivity;
import im.dlg.sdk.util.Messengers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;



import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's profile opened through DialogSDK.openProfile shows what the server holds of the user,
 * and its message button opens the chat with the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest extends ProgramOnServer {

    @Test
    public void profileShowsTheUserAndOpensTheChat() throws Exception {
        int me = server.getAuth().addAccount(79000000001L, null, null, null, "Me").uid;
        int eve = server.getAuth().addAccount(79000000002L, null, null, null, "Eve").uid;
        // The nick is set only on the server as "eve", so the "@eve" the profile shows must come
        // from the server.
        server.getPeople().setNick(eve, "eve");
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(me);
        messenger.getPreferences().putInt("auth.uid", me);

        // A plain Activity is enough as host, since openProfile only has to start the profile
        // screen from it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DialogSDK.get().openProfile(host, eve);
        Intent open = shadowOf(host).getNextStartedActivity();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        // Name and nick arrive from the server asynchronously, so the test waits until both show.
        eventually(() -> "Eve".equals(text(profile, R.id.name)) && "@eve".equals(text(profile, R.id.nick)));

        profile.findViewById(R.id.message_btn).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // chat_peer holds the peer's unique id as a long, and 0 is the default when the extra is
        // missing, so a missing extra fails here.
        assertEquals(Peer.user(eve).getUniqueId(), chat.getLongExtra("chat_peer", 0));
    }

    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
