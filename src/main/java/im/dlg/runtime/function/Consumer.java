/*
 * A callback that takes one value and returns nothing.
 */
package im.dlg.runtime.function;

public interface Consumer<T> {

    void accept(T t);
}
