/*
 * Accepts a call state only when it equals RINGING and rejects every other state.
 */
package im.dlg.sdk.core.calls2

import im.dlg.sdk.core.calls2.CallController.CallState
import io.reactivex.functions.Predicate

internal object RingingStateFilter : Predicate<CallState> {
    override fun test(state: CallState): Boolean = CallState.RINGING == state
}
