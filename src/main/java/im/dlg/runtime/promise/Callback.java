package im.dlg.runtime.promise;

import im.dlg.runtime.function.ResultCallback;

/**
 * A ResultCallback whose onResult must be given; errors are ignored unless onError is overridden.
 */
public interface Callback<T> extends ResultCallback<T> {

    @Override
    void onResult(T result);

    @Override
    default void onError(Exception e) {
    }
}
