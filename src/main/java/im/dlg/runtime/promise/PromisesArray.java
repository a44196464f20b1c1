/*
 * Holds a fixed list of promises and combines them: of wraps plain items as promises that have
 * already succeeded, mapPromise chains each promise through flatMap into a new array, and zip
 * gathers all values into one promise of a list in the original order.
 */
package im.dlg.runtime.promise;

import im.dlg.runtime.function.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of promises, kept in order.
 */
public class PromisesArray<T> {

    private final List<Promise<T>> promises;

    private PromisesArray(List<Promise<T>> promises) {
        this.promises = promises;
    }

    public static <T> PromisesArray<T> of(List<T> items) {
        List<Promise<T>> res = new ArrayList<>();
        for (T item : items) {
            res.add(Promise.success(item));
        }
        return new PromisesArray<>(res);
    }

    public static <T> PromisesArray<T> ofPromises(List<Promise<T>> promises) {
        // Copies the list so that later changes to the caller's list do not reach this array.
        return new PromisesArray<>(new ArrayList<>(promises));
    }

    public <R> PromisesArray<R> mapPromise(Function<T, Promise<R>> fn) {
        List<Promise<R>> res = new ArrayList<>();
        for (Promise<T> p : promises) {
            res.add(p.flatMap(fn));
        }
        return new PromisesArray<>(res);
    }

    /**
     * All values in order once every promise has one; the first error fails the whole.
     */
    public Promise<List<T>> zip() {
        return new Promise<>(resolver -> {
            int count = promises.size();
            List<T> values = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Filled with nulls first so that each result can be set at its own index,
                // whatever order the promises finish in.
                values.add(null);
            }
            // A one-element array lets the lambdas count down; locking on it keeps each set and
            // its decrement together across threads.
            int[] left = {count};
            // With no promises nothing would ever call resolve, so the empty list is given at
            // once.
            if (count == 0) {
                resolver.resolve(values);
            }
            for (int i = 0; i < count; i++) {
                int index = i;
                // The first failure ends the zip promise with its error; later values and errors
                // are ignored because a promise ends only once.
                promises.get(i).then(v -> {
                    boolean last;
                    synchronized (left) {
                        values.set(index, v);
                        // With three promises finishing in the order 2, 0, 1, left goes from 3 to
                        // 2, 1 and 0, and the one at index 1 resolves the list.
                        last = --left[0] == 0;
                    }
                    if (last) {
                        resolver.resolve(values);
                    }
                }).failure(resolver::error);
            }
        });
    }
}
