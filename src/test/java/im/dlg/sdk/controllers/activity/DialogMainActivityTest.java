/*
 * Starts the whole app under Robolectric with native graphics against a MessengerServer that runs
 * for the class on a free port. The endpoints system property is set before the test builds
 * anything and cleared afterwards. The test takes the SDK's messenger, expects a single configured
 * endpoint and polls until the server knows the device by its stored token. It then follows the
 * package's launch intent to the sign-in screen, lays it out, draws its decor view into a bitmap
 * and writes that as a PNG.
 */
package im.dlg.sdk.controllers.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import im.dlg.core.Messenger;
import im.dlg.sdk.DialogSDK;
import im.dlg.sdk.auth.AuthActivityEx;
import im.dlg.ui.elegant.ElegantApplication;

import com.facebook.soloader.SoLoader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import server.MessengerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, as the README runs it: the manifest's Application takes the endpoints from
 * the setting (an endpoint with an invalid scheme is skipped, the next one connects), the device
 * registers with the stand-in, and the launcher hands a device without a signed-in user over to
 * the sign-in screen, whose screenshot goes to the setting "im.dlg.screenshot"
 * (target/start-screen.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogMainActivityTest {

    private static MessengerServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Fresco's native loader finds no native library folder under Robolectric: load none
        SoLoader.setInTestMode();
        // Port 0 lets the system pick a free port, which getPort reads back for the endpoint list.
        server = new MessengerServer();
        server.start(0);
        // Set before Robolectric creates the Application for the test, so the endpoints are there
        // when the app reads them.
        System.setProperty(ElegantApplication.ENDPOINTS_PROPERTY, "udp://127.0.0.1:1, tcp://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Cleared so that test classes run later in the same JVM don't pick up endpoints of a
        // stopped server.
        System.clearProperty(ElegantApplication.ENDPOINTS_PROPERTY);
        server.stop();
    }

    @Test
    public void startsRegistersAndHandsOverToSignIn() throws Exception {
        Messenger messenger = DialogSDK.get().getMessenger();
        assertTrue("a session after initialize", DialogSDK.get().isSessionActive());
        // Of the two listed endpoints only one is kept.
        assertEquals(1, messenger.getModuleContext().getConfiguration().getEndpoints().size());
        // Waits up to 10 s, idling the main looper each round so main-thread callbacks of the
        // registration can run.
        long until = System.currentTimeMillis() + 10000;
        while (server.getState().device(messenger.preferences().getString(Messenger.KEY_TOKEN)) == null
                && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Checked again after the loop, so a timeout fails here with a message instead of passing
        // silently.
        assertNotNull("the device registered", server.getState().device(messenger.preferences().getString(Messenger.KEY_TOKEN)));

        Context context = RuntimeEnvironment.getApplication();
        // The launcher is taken from the manifest's launch intent rather than named, so the test
        // follows whatever activity the package declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Only create() is run: the hand-over to sign-in is expected to happen already in
        // onCreate, with the launcher finishing.
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).create().get();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AuthActivityEx.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        Activity signIn = Robolectric.buildActivity(AuthActivityEx.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = signIn.getWindow().getDecorView();
        // The decor view has its size after setup and the idle, and that size sets the bitmap's.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // A relative default path resolves against the JVM's working directory.
        File file = new File(System.getProperty("im.dlg.screenshot", "target/start-screen.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when encoding fails; PNG is lossless, so the quality argument
            // has no effect.
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
