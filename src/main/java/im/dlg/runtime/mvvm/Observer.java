package im.dlg.runtime.mvvm;

/**
 * Hears every new value of an Observable it was added to.
 */
public interface Observer<T> {

    void onChanged(T value, Observable<T> observable);
}
