/*
 * A one-argument function from A to R that returns a result.
 */
package im.dlg.runtime.function;

public interface Function<A, R> {

    R apply(A a);
}
