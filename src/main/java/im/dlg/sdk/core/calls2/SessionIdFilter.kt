/*
 * Passes an optional id only when it holds the given id, so None never matches.
 */
package im.dlg.sdk.core.calls2

import com.gojuno.koptional.Optional
import io.reactivex.functions.Predicate

internal class SessionIdFilter(private val sessionId: Long) : Predicate<Optional<Long>> {

    override fun test(it: Optional<Long>): Boolean {
        return it.toNullable() == sessionId
    }

}
