package im.dlg.runtime.mvvm;

/**
 * A named value of a view model. change sets it and tells the subscribers; subscribe with notify
 * also calls the new subscriber once with the current value.
 */
public class ValueModel<T> extends Observable<T> {

    private final String name;

    public ValueModel(String name, T value) {
        super(value);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns whether the value changed (and the subscribers were called).
     */
    public boolean change(T value) {
        return set(value);
    }

    public void subscribe(Observer<T> listener) {
        subscribe(listener, true);
    }

    public void subscribe(Observer<T> listener, boolean notify) {
        addObserver(listener);
        if (notify) {
            listener.onChanged(get(), this);
        }
    }

    public void unsubscribe(Observer<T> listener) {
        removeObserver(listener);
    }
}
