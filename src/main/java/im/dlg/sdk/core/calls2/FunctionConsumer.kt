package im.dlg.sdk.core.calls2

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin function to an RxJava [Consumer].
 */
internal class FunctionConsumer<T>(private val function : (T) -> Any) : Consumer<T> {

    override fun accept(value: T) {
        function(value)
    }
}
