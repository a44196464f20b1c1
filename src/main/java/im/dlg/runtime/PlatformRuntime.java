package im.dlg.runtime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the caller's thread, one task after another on a single background thread.
 */
public class PlatformRuntime {

    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "runtime-dispatch");
        t.setDaemon(true);
        return t;
    });

    public static void dispatch(Runnable task) {
        BACKGROUND.execute(task);
    }
}
