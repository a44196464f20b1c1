/*
 * Accepts a parameter map only if it contains a "callId" key, whatever its value.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Predicate

internal object CallIdPresenceFilter : Predicate<Map<String, String>> {
    override fun test(params: Map<String, String>): Boolean = params.containsKey("callId")
}
