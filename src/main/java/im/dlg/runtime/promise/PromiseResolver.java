package im.dlg.runtime.promise;

/**
 * Ends its Promise with a value or an error; only the first call counts.
 */
public class PromiseResolver<T> {

    private final Promise<T> promise;

    PromiseResolver(Promise<T> promise) {
        this.promise = promise;
    }

    public void resolve(T value) {
        promise.complete(value, null);
    }

    public void error(Exception e) {
        promise.complete(null, e);
    }
}
