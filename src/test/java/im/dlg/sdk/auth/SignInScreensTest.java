/*
 * Walks the sign-in screens under Robolectric against the test server from ProgramOnServer: phone
 * sign-up with a wrong code and then a resent one, sign-in by token through
 * StartMessengerActivity, and the endpoint change screen. Each test waits in registered() for the
 * device token and then for each asynchronous step with eventually(). The a_, b_ and c_ prefixes
 * fix the order, since the tests run sorted by name.
 */
package im.dlg.sdk.auth;

import im.dlg.sdk.ProgramOnServer;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.dlg.core.Messenger;
import im.dlg.core.modules.auth.AuthModule;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.activity.DialogMainActivity;
import im.dlg.sdk.controllers.auth.ChangeEndpointsActivity;
import im.dlg.sdk.controllers.auth.StartMessengerActivity;
import im.dlg.sdk.controllers.conversation.DialogsActivity;
import im.dlg.sdk.permissions.PermissionsActivity;
import im.dlg.sdk.util.Messengers;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.MessengerServer;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in screens from the program's start against the server stand-in. The endpoint change
 * runs last: it points the messenger away from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInScreensTest extends ProgramOnServer {

    @Test
    public void a_phoneSignUpThroughTheScreens() throws Exception {
        Messenger messenger = registered();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is taken from the launch intent's component; only create runs,
        // because the handover to sign-in happens there.
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).create().get();
        AuthActivityEx auth = Robolectric.buildActivity(AuthActivityEx.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        eventually(() -> shown(auth) instanceof PhoneCodeFragment);

        ((EditText) auth.findViewById(R.id.et_phone_enter)).setText("+7 900 123-45-67");
        auth.findViewById(R.id.button_confirm_phone).performClick();
        eventually(() -> shown(auth) instanceof SmsCodeFragment);
        // Kept to build a wrong code and to notice when a resend replaces it.
        String first = server.getAuth().lastCode("79001234567");

        ((EditText) auth.findViewById(R.id.et_sms_code_enter)).setText(first.equals("00000") ? "11111" : "00000");
        auth.findViewById(R.id.button_confirm_sms_code_text).performClick();
        // ProgressDialog extends AlertDialog, so the second check skips the progress shown while
        // the code is checked and waits for the error dialog.
        eventually(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(auth.getString(R.string.auth_error_code_invalid),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A wrong code keeps the user on the code step.
        assertTrue(shown(auth) instanceof SmsCodeFragment);

        auth.findViewById(R.id.code_resend).performClick();
        // The resend issues a new code for the same number; waiting until it differs avoids typing
        // the old one.
        eventually(() -> !first.equals(server.getAuth().lastCode("79001234567")));
        ((EditText) auth.findViewById(R.id.et_sms_code_enter)).setText(server.getAuth().lastCode("79001234567"));
        auth.findViewById(R.id.button_confirm_sms_code_text).performClick();
        eventually(() -> shown(auth) instanceof SignUpNameFragment);

        ((EditText) auth.findViewById(R.id.et_first_name_enter)).setText("Alice");
        auth.findViewById(R.id.button_confirm_sms_code).performClick();
        eventually(messenger::isLoggedIn);
        eventually(() -> shadowOf(auth).peekNextStartedActivity() != null);
        String next = shadowOf(auth).getNextStartedActivity().getComponent().getClassName();
        // Either screen may follow sign-up, so both class names are accepted, and the failure
        // message names the one seen.
        assertTrue(next, next.equals(PermissionsActivity.class.getName()) || next.equals(DialogMainActivity.class.getName()));
        // The server stored the first name typed on the sign-up screen.
        assertEquals("Alice", server.getAuth().account(messenger.getUserId()).name);
    }

    @Test
    public void b_tokenSignsInAndOpensTheChatList() throws Exception {
        Messenger messenger = registered();
        // The account exists so that a token can be issued for its uid below.
        int uid = server.getAuth().addAccount(79005550000L, null, null, null, "Dan").uid;

        // A token the server never issued.
        StartMessengerActivity bad = Robolectric.buildActivity(StartMessengerActivity.class,
                new Intent().putExtra("token", "not-issued")).setup().get();
        TextView text = bad.findViewById(R.id.initializing);
        // The progress bar is hidden once the attempt ends, and only then is the message final.
        eventually(() -> bad.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals("SignInByToken failed", text.getText().toString());
        assertFalse(messenger.isLoggedIn());
        // the failure offers a retry, which signs in again (and fails again)
        View retry = bad.findViewById(R.id.retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The click hides the retry button and shows progress at once, before the new attempt
        // answers.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, bad.findViewById(R.id.progress_bar).getVisibility());
        // The second attempt fails too and shows the retry button again.
        eventually(() -> retry.getVisibility() == View.VISIBLE);

        StartMessengerActivity good = Robolectric.buildActivity(StartMessengerActivity.class,
                new Intent().putExtra("token", server.getAuth().issueToken(uid))).setup().get();
        eventually(() -> shadowOf(good).peekNextStartedActivity() != null);
        // A valid token leads to the chat list.
        assertEquals(DialogsActivity.class.getName(), shadowOf(good).getNextStartedActivity().getComponent().getClassName());
        assertEquals(uid, messenger.getUserId());
    }

    @Test
    public void c_changeEndpointsRefusesAnInvalidOneAndTakesAValidOne() throws Exception {
        Messenger messenger = registered();
        ChangeEndpointsActivity screen = Robolectric.buildActivity(ChangeEndpointsActivity.class).setup().get();
        EditText field = screen.findViewById(R.id.server_address_et);
        TextInputLayout layout = screen.findViewById(R.id.server_address_input);
        // The stored endpoints before any change, so the test can show that an invalid entry
        // leaves them untouched.
        String kept = messenger.preferences().getString(AuthModule.KEY_ENDPOINTS);

        // The space makes the address invalid.
        field.setText("http://not a host");
        screen.findViewById(R.id.continue_button).performClick();
        assertNotNull(layout.getError());
        assertEquals(kept, messenger.preferences().getString(AuthModule.KEY_ENDPOINTS));

        MessengerServer other = new MessengerServer();
        other.start(0);
        try {
            String endpoint = "tcp://127.0.0.1:" + other.getPort();
            field.setText(endpoint);
            screen.findViewById(R.id.continue_button).performClick();
            // A valid address is stored as typed during the click, with no waiting.
            assertEquals(endpoint, messenger.preferences().getString(AuthModule.KEY_ENDPOINTS));
            // The messenger registers its device with the new server before sign-in starts there.
            eventually(() -> !other.getState().getDevices().isEmpty());
            int uid = other.getAuth().addAccount(79001112233L, null, null, null, "Erin").uid;
            // Continuing starts the sign-in screen, which is built from the intent the endpoint
            // screen started.
            AuthActivityEx auth = Robolectric.buildActivity(AuthActivityEx.class,
                    shadowOf(screen).getNextStartedActivity()).setup().get();
            eventually(() -> shown(auth) instanceof PhoneCodeFragment);
            ((EditText) auth.findViewById(R.id.et_phone_enter)).setText("+7 900 111-22-33");
            auth.findViewById(R.id.button_confirm_phone).performClick();
            eventually(() -> shown(auth) instanceof SmsCodeFragment);
            ((EditText) auth.findViewById(R.id.et_sms_code_enter)).setText(other.getAuth().lastCode("79001112233"));
            auth.findViewById(R.id.button_confirm_sms_code_text).performClick();
            eventually(messenger::isLoggedIn);
            assertEquals(uid, messenger.getUserId());
            // The new server's device holds the signed-in user.
            assertEquals(uid, other.getState().getDevices().get(0).getUid());
        } finally {
            other.stop();
        }
    }

    /** The messenger of this test's start, once its device registered with the stand-in. */
    private static Messenger registered() throws Exception {
        Messenger messenger = Messengers.messenger();
        // Registration is complete once the module context holds a token.
        eventually(() -> messenger.getModuleContext().getToken() != null);
        return messenger;
    }

    /**
     * The fragment in content_frame is the current sign-in step.
     */
    private static Fragment shown(AuthActivityEx activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
