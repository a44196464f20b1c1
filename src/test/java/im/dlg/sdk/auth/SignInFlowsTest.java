/*
 * Drives the SDK's sign-in flows end to end under Robolectric against the test server inherited
 * from ProgramOnServer, by tapping the real views of each screen. Each test first waits in
 * registered() for the device token. It then opens the sign-in activity that the launcher hands
 * over to in signInScreen(), or the one named by the account authenticator's intent, fills in the
 * fields and waits with eventually() for the server's asynchronous answers. Codes are read back
 * with lastCode, keyed by the digits of the phone number or by the e-mail address.
 * assertMainScreen is the common end check, and the password test's finally block restores the
 * SDK-wide settings and the system property it changes.
 */
package im.dlg.sdk.auth;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;

import im.dlg.core.AuthResult;
import im.dlg.core.Messenger;
import im.dlg.sdk.DialogSDK;
import im.dlg.sdk.R;
import im.dlg.sdk.controllers.activity.DialogMainActivity;
import im.dlg.sdk.core.account.AccountsChangedReceiver;
import im.dlg.sdk.core.account.AuthenticationService;
import im.dlg.sdk.core.auth.AutoDetector;
import im.dlg.sdk.permissions.PermissionsActivity;
import im.dlg.sdk.util.Messengers;
import im.dlg.ui.elegant.TestElegantApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.DnsServer;
import server.MessengerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in flows from the program's start against the server stand-in: permissions after sign-up
 * and a restart that stays signed in, e-mail with a code, login and password at an auto-detected
 * server, the client certificate, and adding an account from the system's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInFlowsTest extends im.dlg.sdk.ProgramOnServer {

    @Test
    public void signUpPassesPermissionsAndARestartStaysSignedIn() throws Exception {
        // Waits for the device token first; this same messenger instance is compared with the one
        // created after the restart below.
        Messenger messenger = registered();
        AuthActivityEx auth = signInScreen();
        ((EditText) auth.findViewById(R.id.et_phone_enter)).setText("+7 900 765-43-21");
        auth.findViewById(R.id.button_confirm_phone).performClick();
        // The server answers asynchronously, so the test waits until the fragment in content_frame
        // has switched to the code step.
        eventually(() -> shown(auth) instanceof SmsCodeFragment);
        ((EditText) auth.findViewById(R.id.et_sms_code_enter)).setText(server.getAuth().lastCode("79007654321"));
        auth.findViewById(R.id.button_confirm_sms_code_text).performClick();
        eventually(() -> shown(auth) instanceof SignUpNameFragment);
        // the camera does not start when the user denies its permissions
        auth.findViewById(R.id.avatar).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Tapping item 0 of the avatar chooser made the activity ask for permissions; the
        // request's code and names are read from the shadow so the denial below answers that very
        // request.
        ShadowActivity.PermissionsRequest camera = shadowOf(auth).getLastRequestedPermission();
        // One result per requested permission, matching the two names in the request.
        auth.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The only started intent is the permission request itself; the null on the second read
        // shows the camera was never opened after the denial.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(auth).getNextStartedActivity().getAction());
        assertNull(shadowOf(auth).getNextStartedActivity());
        // a photo from the gallery goes to the crop screen, which the app declares
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        auth.findViewById(R.id.avatar).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(auth).getNextStartedActivity();
        // Answers the picker as if an image were chosen, which makes the activity start the crop
        // screen.
        shadowOf(auth).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo/1")));
        Intent crop = shadowOf(auth).getNextStartedActivity();
        // resolveActivity returns null when no declared activity handles the intent, so this line
        // throws a NullPointerException if the manifest lacks the crop activity.
        assertEquals(CropImageActivity.class.getName(), auth.getPackageManager().resolveActivity(crop, 0).activityInfo.name);
        ((EditText) auth.findViewById(R.id.et_first_name_enter)).setText("Erin");
        auth.findViewById(R.id.button_confirm_sms_code).performClick();
        // Finishing sign-up starts a new activity once the server has answered; peek leaves the
        // intent queued for the read below.
        eventually(() -> shadowOf(auth).peekNextStartedActivity() != null);
        // the system holds the user's account, and the change it announces is taken at once
        Application app = RuntimeEnvironment.getApplication();
        // The first account of the app's type carries the first name typed during sign-up.
        Account[] accounts = AccountManager.get(app).getAccountsByType(app.getString(R.string.constant_account_type));
        assertEquals("Erin", accounts[0].name);
        // The broadcast is delivered by calling the receiver directly, as the system would after
        // an account change.
        new AccountsChangedReceiver().onReceive(app, new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));

        // Sign-up leads to the permissions screen before the main screen.
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), next.getComponent().getClassName());
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, next).setup().get();
        // the calls row asks for the phone's state, which the app declares, and turns allowed
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        RecyclerView rows = permissions.findViewById(R.id.list_permissions);
        // The first row is the calls row, whose tap asks for the phone's state.
        rows.getChildAt(0).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // Granting in the shadow application before delivering the result keeps later permission
        // checks consistent with the granted result.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.permissions_access_title_granted_calls),
                ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // Drops intents queued earlier so the read after the menu click returns the one the next
        // item started.
        shadowOf(permissions).clearNextStartedActivities();
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(permissions).clickMenuItem(R.id.next));
        assertMainScreen(shadowOf(permissions).getNextStartedActivity());

        // the program starts again: a new Application and messenger over the same preferences
        Application again = new TestElegantApplication();
        // Application.attach is not public, so reflection gives the new application the existing
        // base context and, with it, the preferences the first run wrote.
        ReflectionHelpers.callInstanceMethod(Application.class, again, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        again.onCreate();
        // A different messenger instance that is logged in as the same user shows the session was
        // restored from storage.
        assertNotSame(messenger, Messengers.messenger());
        assertTrue(Messengers.messenger().isLoggedIn());
        assertEquals(messenger.getUserId(), Messengers.messenger().getUserId());
        // The launch intent now resolves to the main screen, which stays open instead of sending
        // the user to sign-in.
        assertMainScreen(launchIntent());
    }

    /** The username dialog tells an unknown name, then asks a known one's password hidden and signs in. */
    @Test
    public void usernameAndPasswordDialogs() throws Exception {
        // An account with a login and a password but no e-mail address.
        server.getAuth().addAccount(0, null, "henry", "secret", "Henry");
        Messenger messenger = registered();
        AuthActivityEx auth = signInScreen();
        // Results and errors share one list in the order the callback reports them, so the failure
        // and the later success can both be checked.
        List<Object> told = new ArrayList<>();
        AuthCallback callback = new AuthCallback() {
            @Override
            public void onSuccess(AuthResult result) {
                told.add(result);
            }

            @Override
            public void onError(Exception e) {
                told.add(e);
            }
        };
        // Picks the first declared method of AuthDialogs whose name starts with
        // showUsernameDialog; get() throws NoSuchElementException if none matches, and invoke
        // passes the activity and the callback to the singleton.
        Method username = Arrays.stream(AuthDialogs.class.getDeclaredMethods())
                .filter(m -> m.getName().startsWith("showUsernameDialog")).findFirst().get();
        username.invoke(AuthDialogs.INSTANCE, auth, callback);
        // A login the server does not know, so the flow ends at the callback's error.
        answer("nobody");
        eventually(() -> !told.isEmpty());
        assertTrue(told.get(0) instanceof Exception);

        username.invoke(AuthDialogs.INSTANCE, auth, callback);
        // The returned dialog is the username one, so waiting until the latest dialog differs from
        // it waits for the password dialog.
        android.app.AlertDialog asked = answer("henry");
        eventually(() -> ShadowAlertDialog.getLatestAlertDialog() != asked);
        // The password dialog's view is the field itself.
        EditText password = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        answer("secret");
        // The second entry is the success that follows the first entry's error.
        eventually(() -> told.size() == 2);
        assertEquals(AuthResult.LOGGED_IN, told.get(1));
        assertTrue(messenger.isLoggedIn());
    }

    /** Types text into the latest dialog's field and taps its positive button. */
    private static android.app.AlertDialog answer(String text) {
        // Takes the last AlertDialog Robolectric saw; its view must be an EditText or the cast
        // throws ClassCastException.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void knownUserSignsInByEmailCode() throws Exception {
        // The uid the server returns for the new e-mail account is compared with the messenger's
        // user after sign-in.
        int uid = server.getAuth().addAccount(0, "frank@example.org", null, null, "Frank").uid;
        Messenger messenger = registered();
        AuthActivityEx auth = signInScreen();
        // Switches the sign-in screen from phone entry to e-mail entry.
        auth.findViewById(R.id.button_use_email).performClick();
        eventually(() -> shown(auth) instanceof EmailCodeFragment);
        ((EditText) auth.findViewById(R.id.et_email_enter)).setText("frank@example.org");
        auth.findViewById(R.id.button_confirm_email).performClick();
        // The e-mail flow reuses the code fragment of the phone flow.
        eventually(() -> shown(auth) instanceof SmsCodeFragment);
        ((EditText) auth.findViewById(R.id.et_sms_code_enter)).setText(server.getAuth().lastCode("frank@example.org"));
        auth.findViewById(R.id.button_confirm_sms_code_text).performClick();
        eventually(() -> shadowOf(auth).peekNextStartedActivity() != null);

        assertMainScreen(shadowOf(auth).getNextStartedActivity());
        // The messenger signed in as the existing account rather than as a new one.
        assertEquals(uid, messenger.getUserId());
    }

    @Test
    public void passwordSignInAtTheServerTheLoginsDomainNames() throws Exception {
        // A second server, separate from the inherited one, so reaching it shows the address came
        // from the DNS lookup.
        MessengerServer other = new MessengerServer();
        // Started on port 0; the port it actually listens on is read back with getPort for the SRV
        // record.
        other.start(0);
        DnsServer dns = new DnsServer();
        dns.start(0);
        try {
            int uid = other.getAuth().addAccount(0, null, "grace", "secret", "Grace").uid;
            // weight 80: a plain connection
            dns.addSrv("_dlg._grpc.example.org", 10, 80, other.getPort(), "127.0.0.1");
            // Points the detector at the local DNS server rather than the system's resolvers.
            System.setProperty(AutoDetector.DNS_PROPERTY, "127.0.0.1:" + dns.getPort());
            // Both settings are global to the SDK and outlive the test, so the finally block sets
            // them back.
            DialogSDK.get().setAuthType(DialogSDK.AuthType.LOGIN_PASSWORD);
            DialogSDK.get().setAutoDetectServerEnabled(true);
            Messenger messenger = registered();
            AuthActivityEx auth = signInScreen();

            ((EditText) auth.findViewById(R.id.et_credential)).setText("grace@example.org");
            auth.findViewById(R.id.button_continue).performClick();
            // The password step is shown as a fragment with arguments, unlike the first step, so
            // the wait ends when it replaces the login step.
            eventually(() -> shown(auth).getArguments() != null);
            // Both steps use the same view ids, so the password field is looked up in the new
            // fragment's view.
            View password = shown(auth).getView();
            ((EditText) password.findViewById(R.id.et_credential)).setText("secret");
            password.findViewById(R.id.button_continue).performClick();
            eventually(() -> shadowOf(auth).peekNextStartedActivity() != null);

            assertMainScreen(shadowOf(auth).getNextStartedActivity());
            assertEquals(uid, messenger.getUserId());
            // The device recorded by the second server carries the signed-in user, so sign-in
            // happened at the detected server.
            assertEquals(uid, other.getState().getDevices().get(0).getUid());
        } finally {
            DialogSDK.get().setAuthType(DialogSDK.AuthType.EMAIL_PHONE);
            DialogSDK.get().setAutoDetectServerEnabled(false);
            System.clearProperty(AutoDetector.DNS_PROPERTY);
            dns.stop();
            other.stop();
        }
    }

    @Test
    public void addingAnAccountFromTheSystemOpensTheSignIn() throws Exception {
        registered();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        // setupService creates the authentication service and runs its onCreate.
        AuthenticationService service = Robolectric.setupService(AuthenticationService.class);
        List<Bundle> results = new ArrayList<>();
        // as the system's account settings call it: no token type, no features
        IAccountAuthenticator.Stub.asInterface(service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)))
                .addAccount(new IAccountAuthenticatorResponse.Stub() {
                    @Override
                    public void onResult(Bundle value) {
                        results.add(value);
                    }

                    @Override
                    public void onRequestContinued() {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Any error from the authenticator fails the test at once.
                        throw new AssertionError(errorMessage);
                    }
                }, app.getString(R.string.constant_account_type), null, null, new Bundle());

        // The first result carries an intent for the sign-in screen instead of an account.
        Intent intent = results.get(0).getParcelable(AccountManager.KEY_INTENT);
        AuthActivityEx auth = Robolectric.buildActivity(AuthActivityEx.class, intent).setup().get();
        // The intent opens the phone step.
        eventually(() -> shown(auth) instanceof PhoneCodeFragment);

        // a known user signs in: the system is answered with the account it now holds
        server.getAuth().addAccount(79007770000L, null, null, null, "Gil");
        ((EditText) auth.findViewById(R.id.et_phone_enter)).setText("+7 900 777-00-00");
        auth.findViewById(R.id.button_confirm_phone).performClick();
        eventually(() -> shown(auth) instanceof SmsCodeFragment);
        ((EditText) auth.findViewById(R.id.et_sms_code_enter)).setText(server.getAuth().lastCode("79007770000"));
        auth.findViewById(R.id.button_confirm_sms_code_text).performClick();
        // The authenticator's response receives a second result once sign-in finishes.
        eventually(() -> results.size() == 2);
        String type = app.getString(R.string.constant_account_type);
        assertEquals("Gil", results.get(1).getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(type, results.get(1).getString(AccountManager.KEY_ACCOUNT_TYPE));
        // The account manager now holds the signed-in account.
        assertEquals("Gil", AccountManager.get(app).getAccountsByType(type)[0].name);
    }

    /** The messenger of this test's start, once its device registered with the stand-in. */
    private static Messenger registered() throws Exception {
        Messenger messenger = Messengers.messenger();
        // Registration is complete once the module context holds a token.
        eventually(() -> messenger.getModuleContext().getToken() != null);
        return messenger;
    }

    /**
     * The launch intent the package declares, as the system would use to start the app.
     */
    private static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** The launcher without a signed-in user hands over to the sign-in screen. */
    private static AuthActivityEx signInScreen() throws Exception {
        // Only create runs: the launcher hands over in onCreate, and the intent it started opens
        // the sign-in activity.
        Activity launcher = Robolectric.buildActivity(DialogMainActivity.class, launchIntent()).create().get();
        return Robolectric.buildActivity(AuthActivityEx.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /** The intent opens the main screen, which stays (a signed-in user) rather than handing over to sign-in. */
    private static void assertMainScreen(Intent intent) {
        assertEquals(DialogMainActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the full lifecycle, so a handover to sign-in would show as finishing or as a
        // started activity.
        DialogMainActivity main = Robolectric.buildActivity(DialogMainActivity.class, intent).setup().get();
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * The fragment in content_frame is the step the sign-in screen currently shows.
     */
    private static Fragment shown(AuthActivityEx activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
