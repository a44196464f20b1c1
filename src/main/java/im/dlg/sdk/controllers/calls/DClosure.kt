/*
 * Predicate that passes only call states equal to RINGING, for filtering RxJava streams.
 */
package im.dlg.sdk.controllers.calls

import im.dlg.sdk.core.calls2.CallController
import io.reactivex.functions.Predicate

object DClosure : Predicate<CallController.CallState> {
    override fun test(t: CallController.CallState): Boolean {
        return t == CallController.CallState.RINGING
    }
}
