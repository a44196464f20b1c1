/*
 * Discards the session id value and leaves Unit as a bare signal.
 */
package im.dlg.sdk.core.calls2

import com.gojuno.koptional.Optional
import io.reactivex.functions.Function

internal object UnitMapper : Function<Optional<Long>, Unit> {

    override fun apply(it: Optional<Long>) = Unit
}
