package im.dlg.core.callback;

/**
 * Hears how a command ended: its result, or the error.
 */
public interface CommandCallback<T> {

    void onResult(T result);

    void onError(Exception e);
}
