/*
 * Drives one voice and video call between two signed-in clients against one in-process
 * MessengerServer, shared by all tests of the class. User 1 is this program's own messenger, seen
 * through its CallActivity, and user 2 is a second Messenger built on a gRPC connection of its
 * own. Each test first runs signInAndCallTwo, which starts user 1's outgoing call. openCallScreen
 * then builds the CallActivity that call started, and incomingPresenter takes the screen user 2's
 * module opened. The static twosConnection is set by signInAndCallTwo and destroyed by closeTwo
 * after each test, and every wait polls through eventually.
 */
package im.dlg.sdk.controllers.calls;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.TextView;

import im.dlg.core.ConfigurationBuilder;
import im.dlg.core.MapPreferences;
import im.dlg.core.Messenger;
import im.dlg.core.entity.Peer;
import im.dlg.core.modules.people.ServerClient;
import im.dlg.sdk.DialogSDK;
import im.dlg.sdk.R;
import im.dlg.sdk.core.audio.AudioOutput;
import im.dlg.sdk.core.calls2.CallConfiguration;
import im.dlg.sdk.core.calls2.VideoCallConfiguration;
import im.dlg.sdk.core.calls2.WebRTCConfiguration;
import im.dlg.sdk.core.calls2.CallController.CallState;
import im.dlg.sdk.core.calls2.CallModule;
import im.dlg.sdk.core.enummap.EndpointChannel;
import im.dlg.sdk.core.enummap.GrpcRpcProvider;
import im.dlg.sdk.core.modules.calls.CallModulesKt;
import im.dlg.sdk.util.Messengers;
import im.dlg.ui.elegant.ElegantApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.MessengerServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls from the program's start, signed in as user 1 (the call screen), to user 2 on a client of
 * its own (its call module): the incoming call rings, is answered or declined, and ends on both sides.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    /**
     * One server for the whole class; startServer creates it and stopServer stops it, so the tests
     * share its state.
     */
    private static MessengerServer server;
    /**
     * User 2's connection, assigned in signInAndCallTwo and destroyed after every test by
     * closeTwo.
     */
    private static GrpcRpcProvider twosConnection;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MessengerServer();
        // Started with 0, then its port is read back through getPort for every endpoint string
        // below.
        server.start(0);
        // Points the application's endpoints at this server on loopback, so user 1's messenger
        // talks to it.
        System.setProperty(ElegantApplication.ENDPOINTS_PROPERTY, "tcp://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared before the server stops, so no later class starts with an endpoint to a stopped
        // server.
        System.clearProperty(ElegantApplication.ENDPOINTS_PROPERTY);
        server.stop();
    }

    @After
    public void closeTwo() {
        twosConnection.destroy();
    }

    @Test
    public void answeredCallConnectsMutesAndEndsForBoth() throws Exception {
        DialogSDK.get().setStorage(new CallConfiguration(true, new VideoCallConfiguration(true, true, true, false),
                false, 5, new WebRTCConfiguration(), false, true)); // video and hold buttons shown
        // The camera permission and one front camera, registered as "0" at the full hardware
        // level, give the video button a camera to turn on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics(); // the phone's front camera
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(front).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(CameraManager.class)).addCamera("0", front);
        CallModule twos = signInAndCallTwo();
        CallActivity screen = openCallScreen();
        // User 2's presenter must see the call as incoming, and its peer is user 1, the caller.
        CallPresenter incoming = incomingPresenter(twos);
        assertTrue(incoming.isIncoming());
        assertEquals(Peer.user(1), incoming.getPeer());

        // Answering on user 2's side; user 1's presenter is then found from the intent its screen
        // was opened with, and both must reach IN_CALL.
        incoming.onAnswerClicked();
        CallPresenter mine = CallModulesKt.getCallModule(Messengers.messenger())
                .findPresenterFromIntent(screen.getIntent());
        eventually(() -> state(mine) == CallState.IN_CALL && state(incoming) == CallState.IN_CALL);

        screen.findViewById(R.id.button_mute).performClick();
        eventually(() -> screen.findViewById(R.id.button_mute).isSelected());
        // The call's id keys the server's record of the settings user 1 sent.
        long callId = mine.getCall().getCallId();
        // the call's first settings (audio on) may reach the server before the mute's
        eventually(() -> server.getCalls().settingsOf(callId, 1) != null && !server.getCalls().settingsOf(callId, 1).isAudio());
        // Video on must show both on the button and in the server's settings for user 1.
        screen.findViewById(R.id.button_video).performClick();
        eventually(() -> screen.findViewById(R.id.button_video).isSelected() && server.getCalls().settingsOf(callId, 1).isVideo());
        // Hold turns video off in the settings the server holds while the hold button stays
        // selected.
        screen.findViewById(R.id.button_hold).performClick();
        eventually(() -> screen.findViewById(R.id.button_hold).isSelected() && !server.getCalls().settingsOf(callId, 1).isVideo());
        screen.findViewById(R.id.button_speaker).performClick(); // the speaker is this device's own: the peer is told nothing
        eventually(() -> screen.findViewById(R.id.button_speaker).isSelected()
                && CallModulesKt.getCallModule(Messengers.messenger()).getAudioOutput().blockingFirst() == AudioOutput.LOUDSPEAKER);

        // Ending from user 1's screen must end user 2's call too.
        screen.findViewById(R.id.button_end_call).performClick();
        eventually(() -> state(incoming) == CallState.ENDED && state(mine) == CallState.ENDED);
    }

    @Test
    public void declinedCallEndsAsDeclinedForTheCaller() throws Exception {
        CallModule twos = signInAndCallTwo();
        CallActivity screen = openCallScreen();
        // User 2 declines; user 1's status line must then show the declined string.
        incomingPresenter(twos).onDeclineClicked();
        TextView status = screen.findViewById(R.id.status);
        eventually(() -> screen.getString(R.string.call_state_declined).equals(status.getText().toString()));
        // The main looper's clock only moves when it is idled, so this real-time sleep alone
        // leaves the screen open.
        Thread.sleep(1800); // the declined call's screen stays 1.6 s; it is closed on the main thread
        assertFalse(screen.isFinishing());
        // Moving the looper's clock 1.6 s runs the posted close, and the screen is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(screen.isFinishing());
    }

    // Signs in as user 1, brings up user 2's client and has user 1 call it; the call screen is asked for
    private static CallModule signInAndCallTwo() throws Exception {
        // Any media source gets an empty MediaInfo, so the shadow player accepts every tone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // ring tones
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Messenger messenger = Messengers.messenger();
        // The device token comes from the messenger's own registration; the server then binds that
        // device to uid 1, and the preferences store the same uid.
        eventually(() -> messenger.getModuleContext().getToken() != null);
        server.getState().device(messenger.getModuleContext().getToken()).setUid(1);
        messenger.getPreferences().putInt("auth.uid", 1);

        // Second client: its own RPC provider on the same server, so user 2 holds a device and
        // token apart from user 1.
        GrpcRpcProvider rpc = twosConnection = new GrpcRpcProvider(new EndpointChannel(1,
                new String[]{"tcp://127.0.0.1:" + server.getPort()}));
        // Registers a new device for user 2, and the server binds its token to uid 2.
        String token = ServerClient.await(rpc.registerDevice()).getToken();
        server.getState().device(token).setUid(2);
        // In-memory preferences already holding user 2's token and uid let the second Messenger
        // start signed in.
        MapPreferences prefs = new MapPreferences();
        prefs.putString("auth.token", token);
        prefs.putInt("auth.uid", 2);
        Messenger two = new Messenger(null);
        two.init(new ConfigurationBuilder().addEndpoint("tcp://127.0.0.1:1")
                .setRpcProvider(rpc).setCoreProvider(() -> prefs).build());
        CallModule twos = CallModulesKt.getCallModule(two);

        // A plain activity to start the call from; perform on user 1's presenter for user 2 starts
        // the CallActivity intent that openCallScreen reads.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CallModulesKt.getCallPresenter(messenger, Peer.user(2)).perform(host);
        return twos;
    }

    private static CallActivity openCallScreen() throws Exception {
        // The call started one activity, and it must be CallActivity; Robolectric builds it from
        // that intent and runs it up to resumed.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, intent).setup();
        return screen.get();
    }

    // User 2's call screen is opened for the call coming in: its presenter
    private static CallPresenter incomingPresenter(CallModule twos) throws Exception {
        // A one-element array lets the lambda keep the intent; the short-circuit means a later
        // poll never takes a second started activity.
        Intent[] opened = new Intent[1];
        eventually(() -> opened[0] != null
                || (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(CallActivity.class.getName(), opened[0].getComponent().getClassName());
        return twos.findPresenterFromIntent(opened[0]);
    }

    private static CallState state(CallPresenter presenter) {
        // The current state is the stream's first item; if the stream has completed with no item,
        // the default ENDED is given.
        return presenter.getCall().observeState().blockingFirst(CallState.ENDED); // the stream completes once ended
    }

    /**
     * Up to 400 rounds of a 25 ms sleep and a main-looper idle, about 10 s of sleeping in all; the
     * final assert fails the test if the check never held.
     */
    private static void eventually(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 400 && !check.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.getAsBoolean());
    }
}
