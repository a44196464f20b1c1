/*
 * Static methods forward each call to the matching LogProvider method. log is a plain alias of
 * debug.
 */
package im.dlg.runtime;

/**
 * The log facade. Lines go to the provider set with setLogProvider; before one is set they are
 * dropped.
 */
public class Logger2 {

    /**
     * volatile, so a provider set on one thread is seen by logging calls on other threads.
     */
    private static volatile LogProvider provider;

    public static void setLogProvider(LogProvider logProvider) {
        provider = logProvider;
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void debug(String tag, String message) {
        // Reading the field once into p keeps the null check and the call on the same provider,
        // even if setLogProvider runs in between.
        LogProvider p = provider;
        if (p != null) {
            p.debug(tag, message);
        }
    }

    public static void warn(String tag, String message) {
        LogProvider p = provider;
        if (p != null) {
            p.warn(tag, message);
        }
    }

    public static void error(String tag, String message) {
        // Passes a null throwable to the three-argument form.
        error(tag, message, null);
    }

    public static void error(String tag, Throwable throwable) {
        LogProvider p = provider;
        if (p != null) {
            p.error(tag, throwable);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        LogProvider p = provider;
        if (p != null) {
            p.error(tag, message, throwable);
        }
    }
}
