package im.dlg.sdk.controllers.fragment

import im.dlg.runtime.mvvm.Observable
import im.dlg.runtime.mvvm.Observer
import im.dlg.sdk.controllers.fragment.binding.PresenceBinding

/**
 * Keeps the observers a view adds to observables, so they can be removed one by one or all at once.
 * A bound observer hears the current value at once, then every change.
 */
class Binder {

    private val bindings = ArrayList<PresenceBinding>()

    fun <T> bind(observable: Observable<T>, observer: Observer<T>): PresenceBinding {
        observable.addObserver(observer)
        observer.onChanged(observable.get(), observable)
        val binding = PresenceBinding { observable.removeObserver(observer) }
        bindings.add(binding)
        return binding
    }

    fun unbindAll() {
        for (binding in bindings) {
            binding.unbind()
        }
        bindings.clear()
    }
}
