/*
 * A callback that takes two values at once and returns nothing.
 */
package im.dlg.runtime.function;

public interface PairConsumer<A, B> {

    void accept(A a, B b);
}
