package im.dlg.runtime.mvvm;

/**
 * A view model made from a stored value; MVVMCollection calls update with every later stored value.
 */
public abstract class BaseValueModel<T> {

    public abstract void update(T value);
}
