package im.dlg.sdk;

import android.os.Looper;

import im.dlg.ui.elegant.ElegantApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.util.List;
import java.util.function.BooleanSupplier;

import im.dlg.core.entity.Message;
import im.dlg.core.entity.Peer;
import im.dlg.core.messaging.MessagesModule;

import im.dlg.runtime.Storage;
import im.dlg.sdk.core.calls.CallHistoryDataBase;
import server.MessengerServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests of the program from its start: the server stand-in runs for the test class, and the
 * Application's endpoint setting points at it.
 */
public abstract class ProgramOnServer {

    protected static MessengerServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MessengerServer();
        server.start(0);
        System.setProperty(ElegantApplication.ENDPOINTS_PROPERTY, "tcp://127.0.0.1:" + server.getPort());
    }

    /**
     * Each test starts the program as a new process would: the stored data and the call history
     * open in the test's own folder, and the file providers find their roots there.
     */
    @Before
    public void openStorageAgain() throws Exception {
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        java.lang.reflect.Field provider = Storage.class.getDeclaredField("provider");
        provider.setAccessible(true);
        provider.set(null, null);
        java.lang.reflect.Field calls = CallHistoryDataBase.class.getDeclaredField("instance");
        calls.setAccessible(true);
        calls.set(null, null);
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ElegantApplication.ENDPOINTS_PROPERTY);
        server.stop();
    }

    /** Waits up to twenty seconds (a loaded machine is slow), running the main looper, until check holds. */
    protected static void eventually(BooleanSupplier check) throws InterruptedException {
        for (int i = 0; i < 800 && !check.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(check.getAsBoolean());
    }

    /** The chat's messages as the module holds them, newest first. */
    protected static List<Message> messages(MessagesModule module, Peer peer) {
        return im.dlg.core.modules.people.ServerClient.messages(module, peer);
    }
}
