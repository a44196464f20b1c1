/*
 * Passes only the session id given at construction; closeConnection uses it to check the current
 * id.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Predicate

internal class SessionFilter(private val sessionId: Long) : Predicate<Long> {

    override fun test(it: Long): Boolean {
        return it == sessionId
    }

}
