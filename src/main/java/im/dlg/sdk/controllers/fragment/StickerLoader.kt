package im.dlg.sdk.controllers.fragment

import im.dlg.runtime.mvvm.Observable
import im.dlg.runtime.mvvm.Observer

/**
 * Keeps the observers a sticker view adds to the sticker packs, so unbindAll can remove them. An
 * observer hears the current value at once when bound, then every change.
 */
class StickerLoader {

    private val unbinders = ArrayList<() -> Unit>()

    fun <T> bind(value: Observable<T>, observer: Observer<T>) {
        value.addObserver(observer)
        observer.onChanged(value.get(), value)
        unbinders.add { value.removeObserver(observer) }
    }

    fun unbindAll() {
        for (unbind in unbinders) {
            unbind()
        }
        unbinders.clear()
    }
}
