/*
 * RxJava mapper that discards a Boolean value and emits Unit in its place.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function

object BooleanSinkMapper : Function<Boolean, Unit> {
    override fun apply(value: Boolean) = Unit
}
