package im.dlg.sdk.controllers.fragment.binding

/**
 * One subscription made by a Binder; unbind ends it (a second call does nothing).
 */
class PresenceBinding internal constructor(private var unbinder: (() -> Unit)?) {

    fun unbind() {
        unbinder?.invoke()
        unbinder = null
    }
}
