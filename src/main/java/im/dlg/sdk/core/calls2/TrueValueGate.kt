package im.dlg.sdk.core.calls2

import io.reactivex.functions.Predicate

/**
 * RxJava predicate that lets a Boolean through only when it is true.
 */
object TrueValueGate : Predicate<Boolean> {
    override fun test(value: Boolean): Boolean = value
}
