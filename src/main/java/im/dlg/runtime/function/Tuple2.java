/*
 * Holds two values in final fields, set at construction and read through getFirst and getSecond.
 */
package im.dlg.runtime.function;

public class Tuple2<A, B> {

    private final A first;
    private final B second;

    public Tuple2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
