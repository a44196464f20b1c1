package im.dlg.runtime.mvvm;

import java.util.ArrayList;
import java.util.List;

/**
 * A value that tells its observers each time it is set to a different value. Observers are called
 * on the thread that sets the value, in the order they were added.
 */
public class Observable<T> {

    private final List<Observer<T>> observers = new ArrayList<>();
    private volatile T value;

    public Observable(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public T getValue() {
        return value;
    }

    public void addObserver(Observer<T> observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(Observer<T> observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    /**
     * Stores value and, if it differs from the old one, calls every observer with it. Returns
     * whether it differed.
     */
    protected boolean set(T value) {
        List<Observer<T>> targets;
        synchronized (observers) {
            T old = this.value;
            if (old == null ? value == null : old.equals(value)) {
                return false;
            }
            this.value = value;
            targets = new ArrayList<>(observers);
        }
        for (Observer<T> observer : targets) {
            observer.onChanged(value, this);
        }
        return true;
    }
}
