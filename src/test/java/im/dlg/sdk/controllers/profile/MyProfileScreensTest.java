/*
 * Drives the profile screens as a signed-in user against the inherited server. Both tests start
 * from signedInHome, which binds the messenger's device token to my account before building the
 * main activity. Each later screen is built by hand from the Intent its predecessor recorded,
 * taken with next, because Robolectric does not start activities on a click. The accounts are
 * created once per class in accounts, and both tests share their uids.
 */
package im.dlg.sdk.controllers.profile;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import im.dlg.core.Messenger;
import im.dlg.core.entity.Peer;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.sdk.DialogSDK;
import im.dlg.sdk.ProgramOnServer;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.activity.DialogMainActivity;
import im.dlg.sdk.controllers.conversation.ChatActivity;
import im.dlg.sdk.controllers.settings.MyProfileActivity;
import im.dlg.sdk.controllers.settings.SecuritySettingsActivity;
import im.dlg.sdk.util.Messengers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profiles from the program's start, signed in: a user's profile opened from a chat on the home's
 * chats page, and my own profile and the security settings, edited.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileScreensTest extends ProgramOnServer {

    private static int me;
    private static int eve;

    @BeforeClass
    public static void accounts() {
        // Each account gets its own phone number, and the last argument is the display name the
        // screens later show.
        me = server.getAuth().addAccount(79000000021L, null, null, null, "Me").uid;
        eve = server.getAuth().addAccount(79000000022L, null, null, null, "Eve").uid;
    }

    // The home's chats page opens the chat; the sender's avatar in it opens the sender's profile
    @Test
    public void profileOpensFromAChat() throws Exception {
        DialogMainActivity home = signedInHome();
        // A second client signed in as Eve sends the message, which gives my chat list its one
        // row; it is closed at the end of the test.
        ServerClient eves = new ServerClient(server, eve);
        eves.messenger().getModules().getMessagesModule().sendTextWithMedia(Peer.user(me), "hi", null, null, null);
        RecyclerView chats = home.findViewById(R.id.collection);
        // The chat list fills asynchronously, so the test waits until exactly one chat row exists
        // before clicking it.
        eventually(() -> chats.getChildCount() == 1);
        chats.getChildAt(0).performClick();
        // The click only records an Intent, so ChatActivity is built from that Intent and the chat
        // opened is the one the click asked for.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next(home)).setup().get();
        RecyclerView messages = chat.findViewById(R.id.messages_list);
        eventually(() -> messages.getChildCount() == 1);

        // The only message is Eve's, so its avatar click must ask for Eve's profile.
        messages.getChildAt(0).findViewById(R.id.avatar).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next(chat)).setup().get();
        eventually(() -> "Eve".equals(text(profile, R.id.name)));
        eves.close();
    }

    // My profile: name and about edited and shown; its security settings: secure mode turned on and kept
    @Test
    public void myProfileAndSecuritySettingsChangeWhatTheyShow() throws Exception {
        DialogMainActivity home = signedInHome();
        // openMyProfile only asks home to start a screen, and MyProfileActivity is then built from
        // the recorded Intent.
        DialogSDK.get().openMyProfile(home);
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, next(home)).setup().get();
        eventually(() -> "Me".equals(text(profile, R.id.name)));
        ((EditText) profile.findViewById(R.id.edit_name)).setText("Marta");
        ((EditText) profile.findViewById(R.id.edit_about)).setText("On call at nights");
        // After saving, the test reads the display views name and about, not the edit boxes, so
        // the new values must reach what the screen shows.
        profile.findViewById(R.id.save).performClick();
        eventually(() -> "Marta".equals(text(profile, R.id.name)) && "On call at nights".equals(text(profile, R.id.about)));

        profile.findViewById(R.id.security).performClick();
        // The Intent is kept so a second settings screen can later be built from the same request.
        Intent security = next(profile);
        SecuritySettingsActivity settings = Robolectric.buildActivity(SecuritySettingsActivity.class, security).setup().get();
        String off = text(settings, R.id.secure_mode);
        settings.findViewById(R.id.secure_mode).performClick();
        String on = text(settings, R.id.secure_mode);
        // The click must change the label, and the new label must contain the security_yes string.
        assertTrue(!on.equals(off) && on.contains(settings.getString(R.string.security_yes)));
        // A fresh activity built from the same Intent must show the toggled label, so the choice
        // outlives the first screen instance.
        SecuritySettingsActivity again = Robolectric.buildActivity(SecuritySettingsActivity.class, security).setup().get();
        assertEquals(on, text(again, R.id.secure_mode));
    }

    /**
     * Waits for the messenger to hold a device token, then has the server treat that device as my
     * account and stores my uid under auth.uid, so the home opens signed in. The token must exist
     * first, because the server's device entry is looked up by it.
     */
    private static DialogMainActivity signedInHome() throws Exception {
        Messenger messenger = Messengers.messenger();
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(me);
        messenger.getPreferences().putInt("auth.uid", me);
        return Robolectric.buildActivity(DialogMainActivity.class).setup().get();
    }

    /**
     * Returns the Intent the activity last asked to start, and fails the test if it started none.
     */
    private static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }

    /**
     * Reads a TextView's text by id; a missing id gives a NullPointerException and a non-text view
     * gives a ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
