/*
 * Runs the SDK under Robolectric against a local MessengerServer, whose address goes into the
 * endpoints system property before Robolectric creates the application. The test checks that
 * keep-alive work is enqueued. It then stops the server until the update streams close and
 * restarts it on the same port. Last, it calls KeepAliveWorker.doWork itself and expects the
 * streams to be open again.
 */
package im.dlg.sdk.worker;

import android.content.Context;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import im.dlg.core.modules.ModuleContext;
import im.dlg.sdk.DialogSDK;
import im.dlg.ui.elegant.ElegantApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

import server.MessengerServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's keep-alive broadcast schedules the worker, and a run of the worker opens the update
 * streams again after the connection was lost.
 */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveWorkerTest {

    private static MessengerServer server;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MessengerServer();
        // Port 0 lets the system pick a free port; it is read back so startAgain can rebind the
        // exact address the client was given.
        server.start(0);
        port = server.getPort();
        System.setProperty(ElegantApplication.ENDPOINTS_PROPERTY, "tcp://127.0.0.1:" + port);
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so the endpoint does not reach later test classes run in this JVM.
        System.clearProperty(ElegantApplication.ENDPOINTS_PROPERTY);
        server.stop();
    }

    @Test
    public void broadcastSchedulesWorkerThatKeepsClientConnected() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Runs what the start posted to the main looper, so the work query below sees it.
        shadowOf(Looper.getMainLooper()).idle();
        List<WorkInfo> scheduled = WorkManager.getInstance().getWorkInfosForUniqueWork("KeepAliveWorkName").get();
        assertFalse(scheduled.isEmpty());

        ModuleContext modules = DialogSDK.get().getMessenger().getModules();
        waitFor(modules, true);
        server.stop();
        // waitFor never fails on timeout; only the final assertion does.
        waitFor(modules, false);
        startAgain();

        // Runs the worker directly on the test thread rather than through WorkManager.
        new KeepAliveWorker(context, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.<String>emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(), null, null)).doWork();

        assertTrue(modules.isStreamsOpen());
    }

    /** The freed port may be held for a moment by another connection's ephemeral end: bind again shortly. */
    private static void startAgain() throws Exception {
        for (int i = 0; ; i++) {
            try {
                server.start(port);
                return;
            } catch (IOException e) {
                // Gives up after 51 tries 100 ms apart, about 5 s, and rethrows the last bind
                // error.
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    private static void waitFor(ModuleContext modules, boolean open) throws InterruptedException {
        // At most 100 checks 100 ms apart, about 10 s.
        for (int i = 0; i < 100 && modules.isStreamsOpen() != open; i++) {
            Thread.sleep(100);
        }
    }
}
