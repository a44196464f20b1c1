package im.dlg.sdk.controllers.fragment

import im.dlg.runtime.mvvm.Observable
import im.dlg.runtime.mvvm.Observer

/**
 * Keeps the observers a sticker view adds to the sticker packs, so unbindAll can remove them.
 */
class StickerLoader {

    private val unbinders = ArrayList<() -> Unit>()

    fun <T> bind(value: Observable<T>, observer: Observer<T>) {
        value.addObserver(observer)
        unbinders.add { value.removeObserver(observer) }
    }

    fun unbindAll() {
        for (unbind in unbinders) {
            unbind()
        }
        unbinders.clear()
    }
}
