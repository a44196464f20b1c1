package im.dlg.runtime.mvvm;

/**
 * An Observer of a ValueModel that is handed the model itself.
 */
public interface ValueChangedListener<T> extends Observer<T> {

    void onChanged(T value, ValueModel<T> model);

    @Override
    default void onChanged(T value, Observable<T> observable) {
        onChanged(value, (ValueModel<T>) observable);
    }
}
