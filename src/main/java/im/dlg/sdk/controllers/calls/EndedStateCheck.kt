/*
 * Predicate that passes a call state only when it is ENDED; it runs the same test as
 * EndedStateFilter.
 */
package im.dlg.sdk.controllers.calls

import im.dlg.sdk.core.calls2.CallController
import io.reactivex.functions.Predicate

object EndedStateCheck : Predicate<CallController.CallState> {


    override fun test(t: CallController.CallState): Boolean {
        return isEnded(t)
    }

    private fun isEnded(t: CallController.CallState) = t == CallController.CallState.ENDED
}
