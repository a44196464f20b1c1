package im.dlg.sdk.core.calls2

import com.a.a.b_2
import com.a.a.c_2
import im.dlg.core.api.StringSignal
import io.reactivex.c.h

object ExtractStringMapper : h<CallEventBusMessage<StringSignal>, b_2<String>> {
    override fun apply(it: CallEventBusMessage<StringSignal>) = extractString(it)

    fun extractString(it: CallEventBusMessage<StringSignal>): b_2<String> = c_2.a(it.signal.value)
}
