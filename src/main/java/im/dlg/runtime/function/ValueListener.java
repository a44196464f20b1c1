/*
 * A callback that is handed a single value through onValue.
 */
package im.dlg.runtime.function;

public interface ValueListener<T> {

    void onValue(T value);
}
