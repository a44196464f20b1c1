/*
 * Pulls the string value out of a string signal carried on the call event bus.
 */
package im.dlg.sdk.core.calls2

import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import im.dlg.core.api.StringSignal
import io.reactivex.functions.Function

object ExtractStringMapper : Function<CallEventBusMessage<StringSignal>, Optional<String>> {
    override fun apply(it: CallEventBusMessage<StringSignal>) = extractString(it)

    /**
     * A null value becomes an empty Optional, so downstream code never sees null.
     */
    fun extractString(it: CallEventBusMessage<StringSignal>): Optional<String> = it.signal.value.toOptional()
}
