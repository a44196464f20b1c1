package im.dlg.sdk.controllers.activity;

import android.content.Intent;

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

import server.MessengerServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: the Application takes the endpoints from the setting, and the launcher
 * screen hands a device without a signed-in user over to the sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogMainActivityTest {

    private static MessengerServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Fresco's native loader finds no native library folder under Robolectric: load none
        SoLoader.setInTestMode();
        server = new MessengerServer();
        server.start(0);
        System.setProperty(ElegantApplication.ENDPOINTS_PROPERTY, "tcp://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty(ElegantApplication.ENDPOINTS_PROPERTY);
        server.stop();
    }

    @Test
    public void startsAgainstSettingAndHandsOverToSignIn() {
        assertArrayEquals(new String[]{"tcp://127.0.0.1:" + server.getPort()}, DialogSDK.get().getEndpoints());
        assertTrue(DialogSDK.get().isReady());

        DialogMainActivity activity = Robolectric.buildActivity(DialogMainActivity.class).create().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivityEx.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
