package im.dlg.sdk.core.calls2

import io.reactivex.functions.Consumer

// Adapts a Kotlin function to an RxJava Consumer.
private class FunctionConsumer2(private val function: Function1<Any, Unit>) : Consumer<Any> {
    override fun accept(t: Any) {
        function.invoke(t)
    }
}
