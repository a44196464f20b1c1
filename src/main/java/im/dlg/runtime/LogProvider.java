/*
 * Implementations take one call per log line, chosen by level and by whether a message, a
 * throwable or both are given.
 */
package im.dlg.runtime;

/**
 * Where Logger2 sends its lines.
 */
public interface LogProvider {

    void debug(String tag, String message);

    void debug(String tag, Throwable throwable);

    void debug(String tag, String message, Throwable throwable);

    void warn(String tag, String message);

    void warn(String tag, Throwable throwable);

    void error(String tag, Throwable throwable);

    void error(String tag, String message, Throwable throwable);
}
