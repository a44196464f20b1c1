package im.dlg.runtime;

/**
 * Where Logger2 sends its lines (the log provider). Despite its name it has nothing to do with
 * calls.
 */
public interface PeerConnectionEvents {

    void debug(String tag, String message);

    void debug(String tag, Throwable throwable);

    void debug(String tag, String message, Throwable throwable);

    void warn(String tag, String message);

    void warn(String tag, Throwable throwable);

    void error(String tag, Throwable throwable);

    void error(String tag, String message, Throwable throwable);
}
