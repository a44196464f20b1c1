package im.dlg.runtime.threading;

import im.dlg.runtime.PlatformRuntime;
import im.dlg.runtime.function.Consumer;

/**
 * The function that runs background work; PlatformRuntime.dispatch until another is set.
 */
public class ThreadDispatcher {

    private static volatile Consumer<Runnable> dispatcher = PlatformRuntime::dispatch;

    public static void setDispatcher(Consumer<Runnable> value) {
        dispatcher = value;
    }

    public static void dispatch(Runnable task) {
        dispatcher.accept(task);
    }
}
