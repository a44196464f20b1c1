package im.dlg.runtime.function;

/**
 * A result and an error in one callback. Given to Promise.then, onResult hears the value and
 * onError the failure. onResult passes the value on to onSuccess, so overriding either one works.
 */
public interface ResultCallback<T> extends Consumer<T> {

    default void onResult(T result) {
        onSuccess(result);
    }

    default void onSuccess(T value) {
    }

    void onError(Exception e);

    @Override
    default void accept(T t) {
        onResult(t);
    }
}
