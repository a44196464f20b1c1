package im.dlg.sdk.controllers.fragment

import im.dlg.runtime.mvvm.ValueChangedListener
import im.dlg.runtime.mvvm.ValueModel

/**
 * Keeps the listeners an adapter subscribes to value models, so unbindAll can remove them.
 */
class ValueBinder {

    private val unbinders = ArrayList<() -> Unit>()

    fun <T> bind(value: ValueModel<T>, listener: ValueChangedListener<T>) {
        value.subscribe(listener)
        unbinders.add { value.unsubscribe(listener) }
    }

    fun unbindAll() {
        for (unbind in unbinders) {
            unbind()
        }
        unbinders.clear()
    }
}
