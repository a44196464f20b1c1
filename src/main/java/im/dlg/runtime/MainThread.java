package im.dlg.runtime;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the Android main (UI) thread.
 */
public class MainThread {

    private static Handler handler;

    public static synchronized void post(Runnable task) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(task);
    }
}
