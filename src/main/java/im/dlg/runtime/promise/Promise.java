/*
 * Keeps one outcome, a value or an error, set once through complete; callbacks added before it are
 * queued in thens or failures and run after it, and those added later run at once from the stored
 * outcome. The constructor runs the ResolverAction with a PromiseResolver bound to this promise,
 * so the action may end it at once or later from another thread. map, flatMap and chain build a
 * new promise whose action subscribes to this one and forwards its value or error. cancel ends the
 * promise with a CancellationException and then calls onCancel.
 */
package im.dlg.runtime.promise;

import im.dlg.runtime.function.Consumer;
import im.dlg.runtime.function.Function;
import im.dlg.runtime.function.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/**
 * A value that comes later, or an error. Callbacks added with then/failure run on the thread that
 * ends the promise, or at once if it has already ended. A cancelled promise fails with a
 * CancellationException and calls onCancel.
 */
public class Promise<T> {

    private final List<Consumer<T>> thens = new ArrayList<>();
    private final List<Consumer<Exception>> failures = new ArrayList<>();
    /**
     * Set once, under the lock, by complete; after that value and error do not change and both
     * lists stay empty.
     */
    private boolean done;
    private T value;
    private Exception error;

    public Promise(ResolverAction<T> action) {
        PromiseResolver<T> resolver = new PromiseResolver<>(this);
        try {
            action.run(resolver);
        } catch (Exception e) {
            // An action that throws ends the promise with that exception, unless it had already
            // ended it, in which case complete ignores the error.
            resolver.error(e);
        }
    }

    public static <T> Promise<T> success(T value) {
        return new Promise<>(resolver -> resolver.resolve(value));
    }

    public static <T> Promise<T> failure(Exception e) {
        return new Promise<>(resolver -> resolver.error(e));
    }

    /**
     * Runs callback with the value. A ResultCallback (or Callback) also hears the error.
     */
    public Promise<T> then(Consumer<T> callback) {
        // The error half is registered through failure first, so a promise that has already failed
        // calls onError right away.
        if (callback instanceof ResultCallback) {
            failure(((ResultCallback<T>) callback)::onError);
        }
        boolean now;
        // Checking done and adding to the list under one lock means a callback is either queued
        // before complete copies the lists or sees done and runs below, never both.
        synchronized (this) {
            now = done;
            if (!now) {
                thens.add(callback);
            }
        }
        // A promise that ended with an error skips the value callback; the error reaches only
        // failure callbacks.
        if (now && error == null) {
            callback.accept(value);
        }
        return this;
    }

    /**
     * The same as then, under the names the search calls use.
     */
    public Promise<T> start(Consumer<T> callback) {
        return then(callback);
    }

    public Promise<T> execute(Consumer<T> callback) {
        return then(callback);
    }

    public Promise<T> failure(Consumer<Exception> callback) {
        boolean now;
        synchronized (this) {
            now = done;
            if (!now) {
                failures.add(callback);
            }
        }
        if (now && error != null) {
            callback.accept(error);
        }
        return this;
    }

    public <R> Promise<R> map(Function<T, R> fn) {
        return new Promise<>(resolver -> {
            then(v -> {
                R res;
                try {
                    res = fn.apply(v);
                } catch (RuntimeException e) {
                    resolver.error(e);
                    return;
                }
                resolver.resolve(res);
            });
            failure(resolver::error);
        });
    }

    public <R> Promise<R> flatMap(Function<T, Promise<R>> fn) {
        return new Promise<>(resolver -> {
            then(v -> {
                Promise<R> next;
                try {
                    next = fn.apply(v);
                } catch (RuntimeException e) {
                    resolver.error(e);
                    return;
                }
                // The outer promise takes the value or the error of the promise that fn returned.
                next.then(resolver::resolve).failure(resolver::error);
            });
            failure(resolver::error);
        });
    }

    /**
     * Waits for the promise fn makes from the value, then gives this promise's value.
     */
    public Promise<T> chain(Function<T, ? extends Promise<?>> fn) {
        // For a value 5 and an fn whose promise gives "saved", the result waits for that promise
        // and then holds 5; if fn's promise fails, the result fails with that error.
        return flatMap(v -> fn.apply(v).map(ignored -> v));
    }

    public void cancel() {
        // onCancel runs only when this call ended the promise; cancelling one that has already
        // ended does nothing.
        if (complete(null, new CancellationException("cancelled"))) {
            onCancel();
        }
    }

    protected void onCancel() {
    }

    /**
     * Returns false and changes nothing when the promise has already ended.
     */
    boolean complete(T value, Exception error) {
        List<Consumer<T>> thenList;
        List<Consumer<Exception>> failureList;
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
            this.value = value;
            this.error = error;
            // The lists are copied and cleared inside the lock and the callbacks run outside it,
            // so the lock is not held while callbacks run, and a then added meanwhile sees done
            // and runs itself.
            thenList = new ArrayList<>(thens);
            failureList = new ArrayList<>(failures);
            thens.clear();
            failures.clear();
        }
        // Only one list runs: values go to then callbacks, and errors, cancellation included, go
        // to failure callbacks.
        if (error == null) {
            for (Consumer<T> c : thenList) {
                c.accept(value);
            }
        } else {
            for (Consumer<Exception> c : failureList) {
                c.accept(error);
            }
        }
        return true;
    }
}
